/*
 * Describes how one field of an archive category is stored, entered, searched and displayed. It
 * links the field to its category through documentId and to a dictionary entry through an embedded
 * DictionaryDTO. Equality and hashing are hand-written over a fixed set of fields, and toString
 * prints every field through the getters. Apart from those three methods the class only stores
 * values; it extends BaseDTO, whose state plays no part in equals, hashCode or toString here.
 */
package com.dorvonia.modules.system.dto;

import com.dorvonia.base.BaseDTO;

import java.io.Serializable;
import java.util.Objects;

/**
 * 档案分类设置属性实体
 */
public class DocumentDictionaryDTO extends BaseDTO implements Serializable {

    /**
     * id
     */
    private String id;

    /**
     * 档案分类主键
     */
    private String documentId;

    /**
     * 文档属性(字段来源)
     */
    private Integer mateData;

    /**
     * 数据字典ID
     */
    private DictionaryDTO dictionaryId;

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
    private String isDefaultValue;

    /**
     * 输入类型
     */
    private String isInputClass;

    /**
     * 数据类型
     */
    private Integer isDataType;

    /**
     * 数据类型详细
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
     * 流水号
     */
    private Integer isSequence;

    /**
     * 是否是子字段
     */
    private Integer isType;

    /**
     * 系统配置
     */
    private Boolean isSystem;

    /**
     * 是否是唯一标识
     */
    private Boolean isLine;

    /**
     * 是否输入档案
     */
    private Boolean isInput;

    /**
     * 是否必填
     */
    private Boolean isRequired;

    /**
     * 自动编辑
     */
    private Boolean isAutomatic;

    /**
     * 添加条目
     */
    private Boolean isAdd;

    /**
     * 检索设置
     */
    private Boolean isSearch;

    /**
     * 继承上级
     */
    private Boolean isInherit;

    /**
     * 补零设置
     */
    private Boolean isFilling;

    /**
     * 补零位数
     */
    private Integer fillingDigit;

    /**
     * 是否重复
     */
    private Boolean isRepeat;

    /**
     * 显示设置
     */
    private Boolean isDisplay;

    /**
     * 显示顺序
     */
    private Integer displayOrder;

    /**
     * 排序方式
     */
    private String displayOrderBy;

    /**
     * 格式设置
     */
    private Boolean isDisplayformat;

    /**
     * 格式类型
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
     * 排序
     */
    private Integer queue;

    /**
     * Compares the exact runtime class first, so an instance never equals a subclass instance even
     * when the fields match. It then compares 30 fields with Objects.equals, which treats two
     * nulls as equal. mateData, displayOrderBy and queue are left out, so two rows that differ
     * only in queue, say 1 versus 2, count as equal. A field added to the class is ignored until
     * it is listed here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DocumentDictionaryDTO that = (DocumentDictionaryDTO) o;
        // dictionaryId is compared with DictionaryDTO's inherited identity equals. Two rows built
        // from separately loaded but identical dictionary entries are therefore unequal unless
        // they share the same DictionaryDTO object.
        return Objects.equals(id, that.id) &&
                Objects.equals(documentId, that.documentId) &&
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

    /**
     * Hashes the same 30 fields that equals compares, which keeps equal objects on equal hash
     * codes. These fields are mutable, so changing one while the object sits in a HashSet or
     * serves as a HashMap key leaves it filed under the old hash, and lookups then miss it.
     */
    @Override
    public int hashCode() {
        // Objects.hash boxes the values into a new array on each call, and the embedded
        // DictionaryDTO contributes its identity hash code.
        return Objects.hash(id, documentId, dictionaryId, fieldName, fieldCnName, isDefaultValue, isInputClass, isDataType, isDataTypeDetails, isColumnLength, isColumnType, isSequence, isType, isSystem, isLine, isInput, isRequired, isAutomatic, isAdd, isSearch, isInherit, isFilling, fillingDigit, isRepeat, isDisplay, displayOrder, isDisplayformat, displayformatType, editLength, displayLength);
    }

    public String getId() {
        return id;
    }

    public String getDocumentId() {
        return documentId;
    }

    public Integer getMateData() {
        return mateData;
    }

    /**
     * Returns the embedded dictionary object itself rather than an id string, despite the name;
     * null when no entry is linked.
     */
    public DictionaryDTO getDictionaryId() {
        return dictionaryId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldCnName() {
        return fieldCnName;
    }

    public String getIsDefaultValue() {
        return isDefaultValue;
    }

    public String getIsInputClass() {
        return isInputClass;
    }

    /**
     * isDataType is an Integer while isDataTypeDetails holds free text; neither is validated here.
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

    public Integer getIsColumnType() {
        return isColumnType;
    }

    public Integer getIsSequence() {
        return isSequence;
    }

    public Integer getIsType() {
        return isType;
    }

    public Boolean getIsSystem() {
        return isSystem;
    }

    /**
     * isLine and the other Boolean flags are objects, so each may be null as well as true or
     * false, and callers that unbox them into boolean must handle null.
     */
    public Boolean getIsLine() {
        return isLine;
    }

    public Boolean getIsInput() {
        return isInput;
    }

    public Boolean getIsRequired() {
        return isRequired;
    }

    public Boolean getIsAutomatic() {
        return isAutomatic;
    }

    public Boolean getIsAdd() {
        return isAdd;
    }

    public Boolean getIsSearch() {
        return isSearch;
    }

    public Boolean getIsInherit() {
        return isInherit;
    }

    public Boolean getIsFilling() {
        return isFilling;
    }

    public Integer getFillingDigit() {
        return fillingDigit;
    }

    public Boolean getIsRepeat() {
        return isRepeat;
    }

    public Boolean getIsDisplay() {
        return isDisplay;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public String getDisplayOrderBy() {
        return displayOrderBy;
    }

    public Boolean getIsDisplayformat() {
        return isDisplayformat;
    }

    public String getDisplayformatType() {
        return displayformatType;
    }

    public Integer getEditLength() {
        return editLength;
    }

    public Integer getDisplayLength() {
        return displayLength;
    }

    public Integer getQueue() {
        return queue;
    }




    /**
     * Setters return void and store the value unchanged. Any of them may change the results of
     * equals and hashCode, except those for mateData, displayOrderBy and queue.
     */
    public void setId(String id) {
        this.id = id;
    }


    /**
     * documentId links this field row to its archive category by id string. It is part of
     * equality, so the same field settings under two categories make two different rows.
     */
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    /**
     * mateData is stored and printed by toString but neither compared nor hashed, so changing it
     * never alters equality.
     */
    public void setMateData(Integer mateData) {
        this.mateData = mateData;
    }

    public void setDictionaryId(DictionaryDTO dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldCnName(String fieldCnName) {
        this.fieldCnName = fieldCnName;
    }

    public void setIsDefaultValue(String isDefaultValue) {
        this.isDefaultValue = isDefaultValue;
    }

    public void setIsInputClass(String isInputClass) {
        this.isInputClass = isInputClass;
    }

    public void setIsDataType(Integer isDataType) {
        this.isDataType = isDataType;
    }

    public void setIsDataTypeDetails(String isDataTypeDetails) {
        this.isDataTypeDetails = isDataTypeDetails;
    }

    /**
     * isColumnLength is stored without checks, so zero, negative or null lengths pass through
     * unchanged.
     */
    public void setIsColumnLength(Integer isColumnLength) {
        this.isColumnLength = isColumnLength;
    }

    public void setIsColumnType(Integer isColumnType) {
        this.isColumnType = isColumnType;
    }

    public void setIsSequence(Integer isSequence) {
        this.isSequence = isSequence;
    }

    public void setIsType(Integer isType) {
        this.isType = isType;
    }

    public void setIsSystem(Boolean isSystem) {
        this.isSystem = isSystem;
    }

    public void setIsLine(Boolean isLine) {
        this.isLine = isLine;
    }

    public void setIsInput(Boolean isInput) {
        this.isInput = isInput;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setIsAutomatic(Boolean isAutomatic) {
        this.isAutomatic = isAutomatic;
    }

    public void setIsAdd(Boolean isAdd) {
        this.isAdd = isAdd;
    }

    public void setIsSearch(Boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setIsInherit(Boolean isInherit) {
        this.isInherit = isInherit;
    }

    public void setIsFilling(Boolean isFilling) {
        this.isFilling = isFilling;
    }

    /**
     * fillingDigit is stored as given; nothing here ties it to isFilling or checks that it is
     * positive.
     */
    public void setFillingDigit(Integer fillingDigit) {
        this.fillingDigit = fillingDigit;
    }

    public void setIsRepeat(Boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setIsDisplay(Boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    /**
     * displayOrder is compared in equals, unlike queue and displayOrderBy, so two rows that differ
     * only in display order are unequal.
     */
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * displayOrderBy, like queue, takes no part in equals or hashCode.
     */
    public void setDisplayOrderBy(String displayOrderBy) {
        this.displayOrderBy = displayOrderBy;
    }

    public void setIsDisplayformat(Boolean isDisplayformat) {
        this.isDisplayformat = isDisplayformat;
    }

    public void setDisplayformatType(String displayformatType) {
        this.displayformatType = displayformatType;
    }

    public void setEditLength(Integer editLength) {
        this.editLength = editLength;
    }

    public void setDisplayLength(Integer displayLength) {
        this.displayLength = displayLength;
    }

    /**
     * queue is outside equals and hashCode, so reordering rows by changing it keeps each row equal
     * to its earlier copy and keeps its hash.
     */
    public void setQueue(Integer queue) {
        this.queue = queue;
    }

    /**
     * Builds the text by calling each getter in field order, covering all 33 fields, including the
     * three that equals skips. The dictionary part prints whatever DictionaryDTO's toString gives,
     * which for that type is the default class-and-hash form, and null values appear as the word
     * null.
     */
    @Override
    public String toString() {
        return "DocumentDictionaryDTO(id=" + this.getId() + ", documentId=" + this.getDocumentId() + ", mateData=" + this.getMateData() + ", dictionaryId=" + this.getDictionaryId() + ", fieldName=" + this.getFieldName() + ", fieldCnName=" + this.getFieldCnName() + ", isDefaultValue=" + this.getIsDefaultValue() + ", isInputClass=" + this.getIsInputClass() + ", isDataType=" + this.getIsDataType() + ", isDataTypeDetails=" + this.getIsDataTypeDetails() + ", isColumnLength=" + this.getIsColumnLength() + ", isColumnType=" + this.getIsColumnType() + ", isSequence=" + this.getIsSequence() + ", isType=" + this.getIsType() + ", isSystem=" + this.getIsSystem() + ", isLine=" + this.getIsLine() + ", isInput=" + this.getIsInput() + ", isRequired=" + this.getIsRequired() + ", isAutomatic=" + this.getIsAutomatic() + ", isAdd=" + this.getIsAdd() + ", isSearch=" + this.getIsSearch() + ", isInherit=" + this.getIsInherit() + ", isFilling=" + this.getIsFilling() + ", fillingDigit=" + this.getFillingDigit() + ", isRepeat=" + this.getIsRepeat() + ", isDisplay=" + this.getIsDisplay() + ", displayOrder=" + this.getDisplayOrder() + ", displayOrderBy=" + this.getDisplayOrderBy() + ", isDisplayformat=" + this.getIsDisplayformat() + ", displayformatType=" + this.getDisplayformatType() + ", editLength=" + this.getEditLength() + ", displayLength=" + this.getDisplayLength() + ", queue=" + this.getQueue() + ")";
    }
}
