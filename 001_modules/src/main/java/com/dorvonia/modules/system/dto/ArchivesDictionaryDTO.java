/*
 * Describes one field definition of an archive category: its names, data type, length, input and
 * display flags, and sort values. Lombok's @Data generates the accessors, but the class writes its
 * own equals and hashCode, so Lombok does not generate those two. The two methods work as a
 * matched pair over the same set of fields.
 */
package com.dorvonia.modules.system.dto;

import com.dorvonia.base.BaseDTO;
import lombok.Data;

import java.io.Serializable;
import java.util.Objects;

@Data
public class ArchivesDictionaryDTO extends BaseDTO implements Serializable {

    private String id;
    /**
     * 类目id
     */
    private String categoryId;
    /**
     * 档案元数据0是,1否
     */
    private Integer mateData;

    /**
     * Holds a nested DictionaryDTO rather than an id string, so equality here also depends on how
     * DictionaryDTO defines equals.
     */
    private DictionaryDTO dictionaryId;

    /**
     * The field's stored name, with fieldCnName as its display label.
     */
    private String fieldName;
    /**
     * 字段中文名
     */
    private String fieldCnName;
    /**
     * 默认值
     */
    private String isDefaultValue;
    /**
     * 输入级
     */
    private String isInputClass;
    /**
     * 字段类型0是短文本1是数字2是半结构化日期3是全结构化日志地点4是附件5是多选6是单选
     */
    private Integer isDataType;
    /**
     * 字段类型名
     */
    private String isDataTypeDetails;
    /**
     * 长度
     */
    private Integer isColumnLength;
    /**
     * 字段性质0是文档属性1是逻辑属性
     */
    private Integer isColumnType;
    /**
     * 类目排序
     */
    private Integer isSequence;
    /**
     * 字段业务属性0是题名责任1是时间种类统计
     */
    private Integer isType;
    /**
     * 系统项
     */
    private Boolean isSystem;
    /**
     * 换行0是1否
     */
    private Boolean isLine;
    /**
     * 输入0是1否
     */
    private Boolean isInput;
    /**
     * 必填0是1否
     */
    private Boolean isRequired;
    /**
     * 自动0是1否
     */
    private Boolean isAutomatic;
    /**
     * 新增0是1否
     */
    private Boolean isAdd;
    /**
     * 检索0是1否
     */
    private Boolean isSearch;
    /**
     * 继承0是1否
     */
    private Boolean isInherit;
    /**
     * 补成0是1否
     */
    private Boolean isFilling;
    /**
     * 补充数字
     */
    private Integer fillingDigit;
    /**
     * 参与套录0是1否
     */
    private Boolean isRepeat;
    /**
     * 显示0是1否
     */
    private Boolean isDisplay;
    /**
     * 显示类目排序
     */
    private Integer displayOrder;
    /**
     * 显示排序字段
     */
    private String displayOrderBy;

    /**
     * Flag that pairs with displayformatType below. Both take part in equals and hashCode.
     */
    private Boolean isDisplayformat;
    /**
     * 日期时间格式
     */
    private String displayformatType;
    /**
     * 编辑长度
     */
    private Integer editLength;
    /**
     * 显示长度
     */
    private Integer displayLength;
    /**
     * 原排序值（拖拽小排序使用）
     */
    private Integer queue;

    /**
     * Compares 31 of the declared fields with Objects.equals, which treats two nulls as equal.
     * displayOrderBy and queue are left out, so two entries that differ only in display sort field
     * or drag order still count as equal. Inherited BaseDTO fields are not compared, because
     * super.equals is never called.
     */
    @Override
    public boolean equals(Object o) {
        // Same reference is equal at once, which skips the field-by-field comparison.
        if (this == o) return true;
        // Uses exact class identity instead of instanceof, so an instance of a subclass never
        // equals an instance of this class. A null argument returns false.
        if (o == null || getClass() != o.getClass()) return false;
        ArchivesDictionaryDTO that = (ArchivesDictionaryDTO) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(categoryId, that.categoryId) &&
                Objects.equals(mateData, that.mateData) &&
                Objects.equals(dictionaryId, that.dictionaryId) &&
                Objects.equals(fieldName, that.fieldName) &&
                Objects.equals(fieldCnName, that.fieldCnName) &&
                Objects.equals(isDefaultValue, that.isDefaultValue) &&
                Objects.equals(isInputClass, that.isInputClass) &&
                Objects.equals(isDataType, that.isDataType) &&
                Objects.equals(isDataTypeDetails, that.isDataTypeDetails) &&
                Objects.equals(isColumnLength, that.isColumnLength) &&
                Objects.equals(isColumnType, that.isColumnType) &&
                Objects.equals(isSequence, that.isSequence) &&
                Objects.equals(isType, that.isType) &&
                Objects.equals(isSystem, that.isSystem) &&
                Objects.equals(isLine, that.isLine) &&
                Objects.equals(isInput, that.isInput) &&
                Objects.equals(isRequired, that.isRequired) &&
                Objects.equals(isAutomatic, that.isAutomatic) &&
                Objects.equals(isAdd, that.isAdd) &&
                Objects.equals(isSearch, that.isSearch) &&
                Objects.equals(isInherit, that.isInherit) &&
                Objects.equals(isFilling, that.isFilling) &&
                Objects.equals(fillingDigit, that.fillingDigit) &&
                Objects.equals(isRepeat, that.isRepeat) &&
                Objects.equals(isDisplay, that.isDisplay) &&
                Objects.equals(displayOrder, that.displayOrder) &&
                Objects.equals(isDisplayformat, that.isDisplayformat) &&
                Objects.equals(displayformatType, that.displayformatType) &&
                Objects.equals(editLength, that.editLength) &&
                Objects.equals(displayLength, that.displayLength);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the same 31 fields that equals compares, in the same order. This keeps
        // the contract that equal objects give equal hashes. Any field added to or removed from
        // equals must change here too, or hash-based sets and maps will misbehave.
        return Objects.hash(id, categoryId, mateData, dictionaryId, fieldName, fieldCnName, isDefaultValue, isInputClass, isDataType, isDataTypeDetails, isColumnLength, isColumnType, isSequence, isType, isSystem, isLine, isInput, isRequired, isAutomatic, isAdd, isSearch, isInherit, isFilling, fillingDigit, isRepeat, isDisplay, displayOrder, isDisplayformat, displayformatType, editLength, displayLength);
    }
}
