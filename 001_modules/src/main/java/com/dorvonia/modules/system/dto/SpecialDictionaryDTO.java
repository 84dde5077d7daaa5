/*
 * Holds one field definition for a 全宗, combining the field's names, data and column type settings,
 * input and display flags, and a nested DictionaryDTO. Lombok generates the getters, setters and
 * toString. Equality and hashing are written by hand over one fixed field list, so the two methods
 * must be changed together.
 */
package com.dorvonia.modules.system.dto;

import com.dorvonia.base.BaseDTO;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Objects;

/**
 * 用于全宗数据库字段
 */
@Getter
@Setter
@ToString
public class SpecialDictionaryDTO extends BaseDTO implements Serializable {

    /**
     * id
     */
    private String id;

    /**
     * 全宗Id
     */
    private String specialId;

    /**
     * 字典配置id
     */
    private DictionaryDTO dictionaryConfigId;

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 字段中文名称
     */
    private String fieldCnName;

    /**
     * 字段默认值
     */
    private String isDefaultValue;

    /**
     * 字段输入类
     */
    private String isInputClass;

    /**
     * 数据类型
     */
    private Integer isDataType;

    /**
     * 数据类型细分
     */
    private String isDataTypeDetails;

    /**
     * 字段长度
     */
    private Integer isColumnLength;

    /**
     * 字段类型
     */
    private Integer isColumnType;

    /**
     * 字段顺序
     */
    private Integer isSequence;

    /**
     * 字段标识
     */
    private Integer isType;

    /**
     * 字段系统级
     */
    private Boolean isSystem;

    /**
     * 是否显示区域
     */
    private Boolean isLine;

    /**
     * 是否可输入
     */
    private Boolean isInput;

    /**
     * 是否必填
     */
    private Boolean isRequired;

    /**
     * 是否自动生成
     */
    private Boolean isAutomatic;

    /**
     * 是否是添加时显示字段
     */
    private Boolean isAdd;

    /**
     * 是否是查询条件
     */
    private Boolean isSearch;

    /**
     * 字段信息分开填充
     */
    private Boolean isInherit;

    /**
     * 是否关联填充
     */
    private Boolean isFilling;

    /**
     * 关联填充位数
     */
    private Integer fillingDigit;

    /**
     * 是否允许重复
     */
    private Boolean isRepeat;

    /**
     * 是否显示
     */
    private Boolean isDisplay;

    /**
     * 显示顺序
     */
    private Integer displayOrder;

    /**
     * Unlike the comment-documented fields around it, this field and queue are left out of equals
     * and hashCode. Two DTOs that differ only in these two values therefore compare equal.
     */
    private String displayOrderBy;

    /**
     * 是否使用数据处理格式
     */
    private Boolean isDisplayformat;

    /**
     * 数据处理格式
     */
    private String displayformatType;

    /**
     * 录入长度
     */
    private Integer editLength;

    /**
     * 显示长度
     */
    private Integer displayLength;

    /**
     * 排列序号
     */
    private Integer queue;

    /**
     * Compares 30 declared fields with null-tolerant Objects.equals and does not call
     * super.equals, so any state held in BaseDTO plays no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // SpecialDictionaryDTO, even with identical field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SpecialDictionaryDTO that = (SpecialDictionaryDTO) o;
        // The nested dictionaryConfigId is compared through DictionaryDTO's own equals, so its
        // notion of equality carries into this one.
        return Objects.equals(id, that.id) && Objects.equals(specialId, that.specialId) && Objects.equals(dictionaryConfigId, that.dictionaryConfigId) && Objects.equals(fieldName, that.fieldName) && Objects.equals(fieldCnName, that.fieldCnName) && Objects.equals(isDefaultValue, that.isDefaultValue) && Objects.equals(isInputClass, that.isInputClass) && Objects.equals(isDataType, that.isDataType) && Objects.equals(isDataTypeDetails, that.isDataTypeDetails) && Objects.equals(isColumnLength, that.isColumnLength) && Objects.equals(isColumnType, that.isColumnType) && Objects.equals(isSequence, that.isSequence) && Objects.equals(isType, that.isType) && Objects.equals(isSystem, that.isSystem) && Objects.equals(isLine, that.isLine) && Objects.equals(isInput, that.isInput) && Objects.equals(isRequired, that.isRequired) && Objects.equals(isAutomatic, that.isAutomatic) && Objects.equals(isAdd, that.isAdd) && Objects.equals(isSearch, that.isSearch) && Objects.equals(isInherit, that.isInherit) && Objects.equals(isFilling, that.isFilling) && Objects.equals(fillingDigit, that.fillingDigit) && Objects.equals(isRepeat, that.isRepeat) && Objects.equals(isDisplay, that.isDisplay) && Objects.equals(displayOrder, that.displayOrder) && Objects.equals(isDisplayformat, that.isDisplayformat) && Objects.equals(displayformatType, that.displayformatType) && Objects.equals(editLength, that.editLength) && Objects.equals(displayLength, that.displayLength);
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps equal objects hashing alike. If
     * a field is added to or removed from one method, the other must change the same way.
     * Objects.hash accepts null entries.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, specialId, dictionaryConfigId, fieldName, fieldCnName, isDefaultValue, isInputClass, isDataType, isDataTypeDetails, isColumnLength, isColumnType, isSequence, isType, isSystem, isLine, isInput, isRequired, isAutomatic, isAdd, isSearch, isInherit, isFilling, fillingDigit, isRepeat, isDisplay, displayOrder, isDisplayformat, displayformatType, editLength, displayLength);
    }
}
