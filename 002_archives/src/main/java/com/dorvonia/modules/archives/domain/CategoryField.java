/*
 * Maps one row of category_field to a JPA entity that describes a single field definition: its
 * column name, label, default value, data type, length and flags. It inherits from BaseEntity,
 * whose shared columns and validation groups come with it. Each value is a wrapper type, so absent
 * columns read back as null.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * <p>
 * 门类-字段对照表（属性）
 * </p>
 *
 */
@Entity
@Table(name = "category_field")
public class CategoryField extends BaseEntity implements Serializable {

    /**
     * No generator is declared, so the id must be assigned before persisting. Hibernate rejects a
     * save with a null identifier for this entity.
     */
    @Id
    @Column(name = "id")
    private String id;

    /**
     * Most of these column names (field_name, field_cn_name, is_data_type, is_data_type_details,
     * is_column_length, is_system, is_type, is_sequence) also exist in DocumentDictionary, so
     * values can be copied across through matching accessors. default_value is the exception: it
     * is named is_default_value there.
     */
    @Column(name = "field_name")
    @ApiModelProperty(value = "字段名称")
    private String fieldName;

    @Column(name = "field_cn_name")
    @ApiModelProperty(value = "字段标识")
    private String fieldCnName;

    @Column(name = "default_value")
    @ApiModelProperty(value = "默认值")
    private String defaultValue;

    @Column(name = "is_data_type")
    @ApiModelProperty(value = "数据类型")
    private Integer isDataType;

    @Column(name = "is_data_type_details")
    @ApiModelProperty(value = "数据类型详情")
    private String isDataTypeDetails;

    @Column(name = "is_column_length")
    @ApiModelProperty(value = "数据长度")
    private Integer isColumnLength;

    /**
     * isSystem is a Boolean wrapper, so a null column reads back as null. Test it with
     * Boolean.TRUE.equals(getIsSystem()) rather than unboxing it.
     */
    @Column(name = "is_system")
    @ApiModelProperty(value = "是否为系统字段")
    private Boolean isSystem;

    @Column(name = "is_type")
    @ApiModelProperty(value = "功能")
    private Integer isType;

    @Column(name = "is_sequence")
    @ApiModelProperty(value = "功能")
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

    public void setId(final String id) {
        this.id = id;
    }

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldCnName(final String fieldCnName) {
        this.fieldCnName = fieldCnName;
    }

    public void setDefaultValue(final String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setIsDataType(final Integer isDataType) {
        this.isDataType = isDataType;
    }

    public void setIsDataTypeDetails(final String isDataTypeDetails) {
        this.isDataTypeDetails = isDataTypeDetails;
    }

    public void setIsColumnLength(final Integer isColumnLength) {
        this.isColumnLength = isColumnLength;
    }

    public void setIsSystem(final Boolean isSystem) {
        this.isSystem = isSystem;
    }

    public void setIsType(final Integer isType) {
        this.isType = isType;
    }

    public void setIsSequence(final Integer isSequence) {
        this.isSequence = isSequence;
    }
}
