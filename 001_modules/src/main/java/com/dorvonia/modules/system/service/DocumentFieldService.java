/*
 * Service contract that edits a DocumentField from a FieldDTO, returning a String result, and
 * lists DocumentField entries for an Integer type.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.archives.domain.DocumentField;
import com.dorvonia.modules.system.dto.FieldDTO;

import java.util.List;

public interface DocumentFieldService {
    String editCategoryField(FieldDTO fieldDTO);

    List<DocumentField> findGroupType(Integer type);

}
