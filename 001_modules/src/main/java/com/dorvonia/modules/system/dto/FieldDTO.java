/*
 * Carries the default settings of one category field: name, display name, default value, data
 * type, column length, system flag, sequence number and sub-field marker. Its field names match
 * those in DocumentDictionaryDTO except the default value, which is held as defaultValue rather
 * than isDefaultValue, so code copying between the two must map that pair by hand. It has no
 * equals or hashCode, and its setters return void.
 */
package com.dorvonia.modules.system.dto;

/**
 * 为默认分类字段DTO框
 */
public class FieldDTO {

    /**
     * id
     */
    private String id;

    /**
     * 字段名
     */
    private String fieldName;

    /**
     * 字段字典名称
     */
    private String fieldCnName;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 数据类型
     */
    private Integer isDataType;

    /**
     * 字段长度
     */
    private Integer isColumnLength;
    
    /**
     * 系统配置
     */
    private Boolean isSystem;

    /**
     * 流水号
     */
    private Integer isSequence;

    /**
     * 是否是子字段
     */
    private Integer isType;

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

    public Integer getIsColumnLength() {
        return isColumnLength;
    }

    /**
     * Returns the Boolean object, which may be null when the flag was never set.
     */
    public Boolean getIsSystem() {
        return isSystem;
    }

    public Integer getIsSequence() {
        return isSequence;
    }

    public Integer getIsType() {
        return isType;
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

    /**
     * Stored as given; zero, negative or null lengths are not rejected here.
     */
    public void setIsColumnLength(Integer isColumnLength) {
        this.isColumnLength = isColumnLength;
    }

    public void setIsSystem(Boolean isSystem) {
        this.isSystem = isSystem;
    }

    public void setIsSequence(Integer isSequence) {
        this.isSequence = isSequence;
    }

    public void setIsType(Integer isType) {
        this.isType = isType;
    }
}
