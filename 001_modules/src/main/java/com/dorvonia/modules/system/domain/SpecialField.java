/*
 * Maps each row of special_field to one field definition: name, label, default value, data type
 * details, length, and system, type and sequence codes. Every method is a plain getter or setter
 * without checks. The string id has no generator or validation, so callers must assign it before
 * saving.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Shares column names such as field_name and is_data_type with SpecialDictionary. Its default,
 * however, lives in default_value behind getDefaultValue, not is_default_value behind
 * getIsDefaultValue. A copy that matches by property name will therefore skip the default.
 */
@Entity
@Table(name ="special_field")
public class SpecialField extends BaseEntity implements Serializable{
	/**
	 * No generator and no not-null constraint. A save with id unset is rejected by the persistence
	 * layer, not by bean validation.
	 */
	@Id
	@Column(name = "id")
	private String id;
	
	@Column(name = "field_name")
	@ApiModelProperty(value ="字段名称")
	private String fieldName;
	
	@Column(name = "field_cn_name")
	@ApiModelProperty(value ="字段标识")
	private String fieldCnName;
	
	@Column(name = "default_value")
	@ApiModelProperty(value ="默认值")
	private String defaultValue;
	
	@Column(name = "is_data_type")
	@ApiModelProperty(value ="数据类型")
	private Integer isDataType;
	
	@Column(name = "is_data_type_details")
	@ApiModelProperty(value ="数据类型详情")
	private String isDataTypeDetails;
	
	@Column(name = "is_column_length")
	@ApiModelProperty(value ="数据长度")
	private Integer isColumnLength;
	
	@Column(name = "is_system")
	@ApiModelProperty(value ="是否为系统字段")
	private Boolean isSystem;
	
	/**
	 * isType and isSequence carry the same label text but are separate integer columns that must
	 * be set independently.
	 */
	@Column(name ="is_type")
	@ApiModelProperty(value ="功能")
	private Integer isType;
	
	@Column(name ="is_sequence")
	@ApiModelProperty(value ="功能")
	private Integer isSequence;

	public String getId() {
		return id;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldCnName() {
		return fieldCnName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public Integer getIsDataType() {
		return isDataType;
	}

	public String getIsDataTypeDetails() {
		return isDataTypeDetails;
	}

	public Integer getIsColumnLength() {
		return isColumnLength;
	}

	public Boolean getIsSystem() {
		return isSystem;
	}

	public Integer getIsType() {
		return isType;
	}

	public Integer getIsSequence() {
		return isSequence;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldCnName(String fieldCnName) {
		this.fieldCnName = fieldCnName;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setIsDataType(Integer isDataType) {
		this.isDataType = isDataType;
	}

	public void setIsDataTypeDetails(String isDataTypeDetails) {
		this.isDataTypeDetails = isDataTypeDetails;
	}

	public void setIsColumnLength(Integer isColumnLength) {
		this.isColumnLength = isColumnLength;
	}

	public void setIsSystem(Boolean isSystem) {
		this.isSystem = isSystem;
	}

	public void setIsType(Integer isType) {
		this.isType = isType;
	}

	public void setIsSequence(Integer isSequence) {
		this.isSequence = isSequence;
	}
	
	
	
}
