/*
 * Declares loading the special-field category tree for one group type, and creating or updating a
 * category from a FieldDTO, which returns a String.
 */
package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.SpecialField;
import com.dorvonia.modules.system.dto.FieldDTO;

import java.util.List;

public interface SpecialFieldService {
    /**
     * 加载专属字段分类树
     * @param groupType
     * @return
     */
    List<SpecialField> findGroupType(Integer groupType);


    /**
     * 新增或修改专属字段分类
     * @param resources
     * @return
     */
    String editSpecialField(FieldDTO resources);
}
