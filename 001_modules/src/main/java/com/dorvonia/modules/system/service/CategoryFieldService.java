/*
 * Service contract that edits a CategoryField from a FieldDTO, returning a String result, and
 * lists CategoryField entries for an Integer type.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.archives.domain.CategoryField;
import com.dorvonia.modules.system.dto.FieldDTO;

import java.util.List;

public interface CategoryFieldService {
    String editCategoryField(FieldDTO fieldDTO);

    List<CategoryField> findGroupType(Integer type);
}
