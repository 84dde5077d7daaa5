/*
 * Maintains field templates stored as DocumentField rows, grouped by isType. editCategoryField
 * either loads the row for the given id or starts a new one with a fresh NanoId. It then checks
 * that no other row of the same type has the field name, copies the DTO values and saves.
 * findGroupType returns all rows of one type.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.DocumentField;
import com.dorvonia.modules.archives.repository.DocumentFieldRepository;
import com.dorvonia.modules.system.dto.FieldDTO;
import com.dorvonia.modules.system.service.DocumentFieldService;
import com.dorvonia.utils.NanoIdUtils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DocumentFieldServiceImpl implements DocumentFieldService {
	private final DocumentFieldRepository documentFieldRepository;

	/**
	 * Returns null on success and a message string when another row of the same type already has
	 * the field name. A given id that does not exist throws BaseException before the duplicate
	 * check runs.
	 */
	@Override
	public String editCategoryField(FieldDTO fieldDTO) {
		DocumentField field=new DocumentField();
		//查询是否已存在id
		if (null!=fieldDTO.getId()) {
			field=documentFieldRepository.findById(fieldDTO.getId()).orElseThrow(() -> new BaseException("该字段不存在"));
		}else {
			String newId= NanoIdUtils.randomNanoId();
			
			field.setId(newId);
		}
		//查询同类中是否已经存在相同字段
		String origId=documentFieldRepository.findIdFirstByFieldName(fieldDTO.getFieldName(), fieldDTO.getIsType());
		// A new field has a null id, so any existing origId counts as a duplicate. An edited field
		// whose own row holds the name has origId equal to its id and goes on.
		if (null!=origId && !origId.equals(fieldDTO.getId())) {
			return "已存在该字段";
		}
		field.setFieldName(fieldDTO.getFieldName());
		field.setFieldCnName(fieldDTO.getFieldCnName());
		field.setDefaultValue(fieldDTO.getDefaultValue());
		field.setIsDataType(fieldDTO.getIsDataType());
		// The type details follow the same rule create uses for columns: isDataType 1 gives
		// varchar, and every other value gives int.
		field.setIsDataTypeDetails((fieldDTO.getIsDataType()==1)?"varchar":"int");
		field.setIsColumnLength(fieldDTO.getIsColumnLength());
		field.setIsType(fieldDTO.getIsType());
		field.setIsSystem(fieldDTO.getIsSystem());
		field.setIsSequence(fieldDTO.getIsSequence());
		
		field=	documentFieldRepository.saveAndFlush(field);
		return null;
	}

	@Override
	public List<DocumentField> findGroupType(Integer isType) {		
		return documentFieldRepository.findAllByIsType(isType);
	}

	public DocumentFieldServiceImpl(final DocumentFieldRepository documentFieldRepository) {
		this.documentFieldRepository = documentFieldRepository;
	}

}
