/*
 * Service contract for field-mate records. It covers a duplicate-name check within a document,
 * save, bulk delete and paged search by type and order. It also covers single and multi-id reads
 * as maps and lookups of mate data by document or category.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.FieldMateDetails;
import com.dorvonia.modules.system.dto.FieldMateDTO;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Pageable;

public interface FieldMateService {
    /**
     * The duplicate check returns a Map rather than a boolean, so the implementation can hand back
     * more than a yes or no.
     */
    Map<String, Object> checkRepeat(String name, String documentId);

    String editFieldMate(FieldMateDTO fieldMateDTO);

    void delete(List<String> ids);

    Object initFieldMateList(String querySearch, String type, String order, Pageable pageable);

    Map<String, Object> initFieldMate(String id);

    List<Map<String, Object>> findAllByIds(List<String> ids);

    Object getMateByDocumentId(String id);

    /**
     * Filters by a category id and an Integer isShow flag, while getMateByDocumentId takes only an
     * id.
     */
    Object getMateByDocumentIdShow(String categoryId, Integer isShow);

    List<FieldMateDetails>  getDetailsByDocumentIdAndCategoryId(String documentId, String categoryId);
}
