/*
 * Creates or updates category field definitions and lists them by type. A field name must be
 * unique within its type value. Callers tell success from rejection by the return value: null
 * means the field was saved, and a message string means it was refused.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.CategoryField;
import com.dorvonia.modules.archives.repository.CategoryFieldRepository;
import com.dorvonia.modules.system.dto.FieldDTO;
import com.dorvonia.modules.system.service.CategoryFieldService;
import com.dorvonia.utils.NanoIdUtils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CategoryFieldServiceImpl implements CategoryFieldService {

    private final CategoryFieldRepository categoryFieldRepository;

    @Override
    public String editCategoryField(FieldDTO dto) {
        CategoryField field = new CategoryField();
        // An existing id must match a row, otherwise a BaseException is thrown. A new field
        // instead gets a generated NanoId.
        if (null != dto.getId()) {
            field = categoryFieldRepository.findById(dto.getId()).orElseThrow(() -> new BaseException("该字段不存在"));
        } else {
            String newId = NanoIdUtils.randomNanoId();
            field.setId(newId);
        }
        // Any other field with the same name and type blocks the save. For a new field dto.getId()
        // is null, so every match is rejected. An update passes only when the match is the field
        // itself.
        String origId = categoryFieldRepository.findIdFirstByFieldName(dto.getFieldName(), dto.getIsType());
        if(null != origId && !origId.equals(dto.getId())){
            return "已存在该字段";
        }
        field.setFieldName(dto.getFieldName());
        field.setFieldCnName(dto.getFieldCnName());
        field.setDefaultValue(dto.getDefaultValue());
        field.setIsDataType(dto.getIsDataType());
        // Type 1 maps to "varchar". Every other value, for example 2, maps to "int".
        field.setIsDataTypeDetails(dto.getIsDataType() == 1 ? "varchar" : "int");
        field.setIsColumnLength(dto.getIsColumnLength());
        field.setIsType(dto.getIsType());
        field.setIsSystem(dto.getIsSystem());
        field.setIsSequence(dto.getIsSequence());

        field = categoryFieldRepository.saveAndFlush(field);

        return null;
    }

    @Override
    public List<CategoryField> findGroupType(Integer isType) {
        return categoryFieldRepository.findAllByIsType(isType);
    }

    public CategoryFieldServiceImpl(final CategoryFieldRepository categoryFieldRepository) {
        this.categoryFieldRepository = categoryFieldRepository;
    }

}
