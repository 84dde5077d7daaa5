/*
 * Maps one row of the document_field table to a JPA entity that holds the settings of a single
 * database field: its name, label, default value, type codes, length, system flag and order
 * number. All state lives in private fields reached through plain getters and setters. Reads and
 * writes pass straight through without checks or conversion.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

//数据库字段设置表
@Entity
@Table(name = "document_field")
public class DocumentField extends BaseEntity implements Serializable{

    /**
     * No generator is declared for this key, so setId must be called before the entity is
     * persisted. JPA will not supply a value on its own.
     */
    @Id
    @Column(name = "id")
    private String id;

    //字段名称
    @Column(name = "field_name")
    @ApiModelProperty(value = "字段名称")
    private String fieldName;

    //字段标识
    @Column(name = "field_cn_name")
    @ApiModelProperty(value = "字段标识")
    private String fieldCnName;

    //默认值
    @Column(name = "default_value")
    @ApiModelProperty(value = "默认值")
    private String defaultValue;

    //数据类型
    @Column(name = "is_data_type")
    @ApiModelProperty(value = "数据类型")
    private Integer isDataType;

    //数据类型详情
    @Column(name = "is_data_type_details")
    @ApiModelProperty(value = "数据类型详情")
    private String isDataTypeDetails;

    //数据长度
    @Column(name = "is_column_length")
    @ApiModelProperty(value = "数据长度")
    private Integer isColumnLength;

    //是否为系统字段
    @Column(name = "is_system")
    @ApiModelProperty(value = "是否为系统字段")
    private Boolean isSystem;

    //功能
    @Column(name = "is_type")
    @ApiModelProperty(value = "功能")
    private Integer isType;

    //序号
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

    /**
     * Returns the stored type code as is. Because it is an Integer, an empty column comes back as
     * null, and unboxing that into an int throws NullPointerException.
     */
    public Integer getIsDataType() {
        return isDataType;
    }

    public String getIsDataTypeDetails() {
        return isDataTypeDetails;
    }

    public Integer getIsColumnLength() {
        return isColumnLength;
    }

    /**
     * May return null when the column is empty, so a test such as if (getIsSystem()) throws
     * NullPointerException. Boolean.TRUE.equals(getIsSystem()) treats null as false instead.
     */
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

    /**
     * Stores the order number unchecked: negatives, duplicates and null are all accepted. Any
     * ordering rule has to be applied by the code that sorts these rows.
     */
    public void setIsSequence(Integer isSequence) {
        this.isSequence = isSequence;
    }
}
