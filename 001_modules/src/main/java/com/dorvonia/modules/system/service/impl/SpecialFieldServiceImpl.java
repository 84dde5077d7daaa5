/*
 * Creates or updates a SpecialField from a FieldDTO and lists fields by isType. editSpecialField
 * loads the stored field when the DTO has an id, throwing BaseException for an unknown id, and
 * assigns a fresh NanoId otherwise. A fieldName held by a different field makes it return a
 * message without saving; otherwise it copies the DTO and returns null.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.system.domain.SpecialField;
import com.dorvonia.modules.system.dto.FieldDTO;
import com.dorvonia.modules.system.repository.SpecialFieldRepository;
import com.dorvonia.modules.system.service.SpecialFieldService;
import com.dorvonia.utils.NanoIdUtils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SpecialFieldServiceImpl implements SpecialFieldService {
    private final SpecialFieldRepository specialFieldRepository;

    @Override
    public String editSpecialField(FieldDTO dto) {
        SpecialField field = new SpecialField();
        if (null != dto.getId()) {
            field = specialFieldRepository.findById(dto.getId()).orElseThrow(() -> new BaseException("该字段不存在"));
        } else {
            String newId = NanoIdUtils.randomNanoId();
            field.setId(newId);
        }
        // For a new field the DTO id is null, so any stored match on fieldName counts as a
        // duplicate; for an edit, a match on its own id is allowed.
        String origId = specialFieldRepository.findIdFirstByFieldName(dto.getFieldName());
        if (null != origId && !origId.equals(dto.getId())) {
            return "已存在该字段";
        }
        field.setFieldName(dto.getFieldName());
        field.setFieldCnName(dto.getFieldCnName());
        field.setDefaultValue(dto.getDefaultValue());
        field.setIsDataType(dto.getIsDataType());
        // isDataType 1 is stored as varchar and any other value as int.
        field.setIsDataTypeDetails(dto.getIsDataType() == 1 ? "varchar" : "int");
        field.setIsColumnLength(dto.getIsColumnLength());
        field.setIsType(dto.getIsType());
        field.setIsSystem(dto.getIsSystem());
        field.setIsSequence(dto.getIsSequence());
        field = specialFieldRepository.saveAndFlush(field);
        // null means the field was saved; a non-null result is the duplicate-name message.
        return null;
    }

    @Override
    public List<SpecialField> findGroupType(Integer isType) {
        return specialFieldRepository.findAllByIsType(isType);
    }

    public SpecialFieldServiceImpl(SpecialFieldRepository specialFieldRepository) {
        this.specialFieldRepository = specialFieldRepository;
    }
}
