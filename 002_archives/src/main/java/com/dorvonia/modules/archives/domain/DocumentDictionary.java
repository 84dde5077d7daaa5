/*
 * Maps one row of document_dictionary to a JPA entity that configures one field of a category,
 * keyed by documentId. It covers the field's storage (type, length, default), entry form (input
 * class, required, automatic, inherit, zero-fill) and display (order, format, lengths). Most
 * columns are independent wrapper-typed values with no cross-checks in this class. The one
 * association is a many-to-one to Dictionary, stored under the name dictionaryId.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * 门类字段关联表 .
 * 
 */
@Entity
@Table(name = "document_dictionary")
public class DocumentDictionary extends BaseEntity implements Serializable {
    
    @Id
    @Column(name = "id")
    @NotNull(groups = BaseEntity.Update.class)
    @ApiModelProperty(value = "ID", hidden = true)
    private String id;
    
    /**
     * 门类id.
     */
    @ApiModelProperty(value = "门类id")
    @Column(name = "document_id")
    private String documentId;
    
    /**
     * 此字段对应数据 0.无 1.全宗 2.档案分类 3.字典.
     */
    @ApiModelProperty(value = "对应数据 0.无 1.全宗 2.档案分类 3.字典")
    @Column(name = "mate_data")
    private Integer mateData;
    
    /**
     * 字典id.
     */
    @ManyToOne(targetEntity = Dictionary.class)
    @ApiModelProperty(value = "系统字典id")
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "dictionary_id", referencedColumnName = "dictionary_id")
    private Dictionary dictionaryId;
    
    /**
     * 字段名称.
     */
    @ApiModelProperty(value = "字段名称")
    @Column(name = "field_name")
    private String fieldName;
    
    /**
     * 中文字段名.
     */
    @Column(name = "field_cn_name")
    @ApiModelProperty(value = "字段含义")
    private String fieldCnName;
    
    /**
     * 默认值.
     */
    @Column(name = "is_default_value")
    @ApiModelProperty(value = "默认值")
    private String isDefaultValue;
    
    /**
     * 着录形式.
     */
    @Column(name = "is_input_class")
    @ApiModelProperty(value = "著录形式")
    private String isInputClass;
    
    /**
     * 数据类型.
     */
    @Column(name = "is_data_type")
    @ApiModelProperty(value = "数据类型")
    private Integer isDataType;
    
    /**
     * 数据类型详情.
     */
    @Column(name = "is_data_type_details")
    @ApiModelProperty(value = "数据类型详情")
    private String isDataTypeDetails;
    
    /**
     * 字段长度.
     */
    @Column(name = "is_column_length")
    @ApiModelProperty(value = "字段长度")
    private Integer isColumnLength;
    
    /**
     * 字段类型. 1.档案 2.档案附件.
     */
    @Column(name = "is_column_type")
    @ApiModelProperty(value = "字段类型 1.档案 2.档案附件")
    private Integer isColumnType;
    
    /**
     * 排序.
     */
    @Column(name = "is_sequence")
    @ApiModelProperty(value = "排序")
    private Integer isSequence;
    
    /**
     * 门类类型.
     */
    @Column(name = "is_type")
    @ApiModelProperty(value = "门类类型")
    private Integer isType;
    
    /**
     * 是否为系统字段.
     */
    @Column(name = "is_system")
    @ApiModelProperty(value = "是否为系统字段")
    private Boolean isSystem;
    
    /**
     * 是否显示成一整行.
     */
    @Column(name = "is_line")
    @ApiModelProperty(value = "是否显示一整行")
    private Boolean isLine;
    
    /**
     * 是否输入字段.
     */
    @Column(name = "is_input")
    @ApiModelProperty(value = "是否输入字段")
    private Boolean isInput;
    
    /**
     * 是否必填字段.
     */
    @Column(name = "is_required")
    @ApiModelProperty(value = "是否必填字段")
    private Boolean isRequired;
    
    /**
     * 是否自动生成.
     */
    @Column(name = "is_automatic")
    @ApiModelProperty(value = "是否自动生成")
    private Boolean isAutomatic;
    
    /**
     * 是否自动加一.
     */
    @Column(name = "is_add")
    @ApiModelProperty(value = "是否自动加一")
    private Boolean isAdd;
    
    /**
     * 是否查询.
     */
    @Column(name = "is_search")
    @ApiModelProperty(value = "是否查询")
    private Boolean isSearch;
    
    /**
     * 是否继承.
     */
    @Column(name = "is_inherit")
    @ApiModelProperty(value = "是否继承")
    private Boolean isInherit;
    
    /**
     * 是否补零.
     */
    @Column(name = "is_filling")
    @ApiModelProperty(value = "是否补零")
    private Boolean isFilling;
    
    /**
     * 补零位数.
     */
    @Column(name = "filling_digit")
    @ApiModelProperty(value = "补零位数")
    private Integer fillingDigit;
    
    /**
     * 是否可重复.
     */
    @Column(name = "is_repeat")
    @ApiModelProperty(value = "是否可重复")
    private Boolean isRepeat;
    
    /**
     * 是否浏览.
     */
    @Column(name = "is_display")
    @ApiModelProperty(value = "是否浏览")
    private Boolean isDisplay;
    
    /**
     * 排序.
     */
    @Column(name = "display_order")
    @ApiModelProperty(value = "排序")
    private Integer displayOrder;
    
    /**
     * 升序降序.
     */
    @Column(name = "display_order_by")
    @ApiModelProperty(value = "升序降序")
    private String displayOrderBy;
    
    /**
     * 是否有显示格式.
     */
    @Column(name = "is_displayformat")
    @ApiModelProperty(value = "是否有显示格式")
    private Boolean isDisplayformat;
    
    /**
     * 显示格式.
     */
    @Column(name = "displayformat_type")
    @ApiModelProperty(value = "显示格式")
    private String displayformatType;
    
    /**
     * 编辑长度.
     */
    @Column(name = "edit_length")
    @ApiModelProperty(value = "编辑长度")
    private Integer editLength;
    
    /**
     * 显示长度.
     */
    @Column(name = "display_length")
    @ApiModelProperty(value = "显示长度")
    private Integer displayLength;
    
    /**
     * 序号.
     */
    @Column(name = "queue")
    @ApiModelProperty(value = "序号")
    private Integer queue;
    
    public String getId() {
        return id;
    }
    
    /**
     * documentId is a plain string and not a JPA association, so loading this row does not load
     * the Document, and nothing here checks that the Document exists.
     */
    public String getDocumentId() {
        return documentId;
    }
    
    public Integer getMateData() {
        return mateData;
    }
    
    public Dictionary getDictionaryId() {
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
    
    public Integer getIsDataType() {
        return isDataType;
    }
    
    public String getIsDataTypeDetails() {
        return isDataTypeDetails;
    }
    
    /**
     * isColumnLength, editLength and displayLength are three separate columns, and this class
     * keeps no relation between them. One may exceed another without complaint.
     */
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
    
    /**
     * Every flag below is a Boolean wrapper, so a null column reads back as null. A plain "if
     * (getIsRequired())" throws NullPointerException then, and Boolean.TRUE.equals avoids that.
     */
    public Boolean getIsSystem() {
        return isSystem;
    }
    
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
    
    /**
     * fillingDigit is stored independently of isFilling. Nothing here clears it when filling is
     * off or requires it when filling is on.
     */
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
    
    /**
     * displayOrderBy is free text, and nothing in this class restricts its values.
     */
    public String getDisplayOrderBy() {
        return displayOrderBy;
    }
    
    /**
     * isDisplayformat and displayformatType are separate columns, so a format string can be
     * present while the flag is false, or absent while it is true.
     */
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
     * JPA forbids changing the identifier of a managed entity, so set it only on new or detached
     * instances.
     */
    public void setId(final String id) {
        this.id = id;
    }
    
    public void setDocumentId(final String documentId) {
        this.documentId = documentId;
    }
    
    public void setMateData(final Integer mateData) {
        this.mateData = mateData;
    }
    
    /**
     * The association has no cascade, so the Dictionary passed here must already be persisted, or
     * flushing fails on the unsaved reference. Passing null writes a null dictionary_id.
     */
    public void setDictionaryId(final Dictionary dictionaryId) {
        this.dictionaryId = dictionaryId;
    }
    
    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }
    
    public void setFieldCnName(final String fieldCnName) {
        this.fieldCnName = fieldCnName;
    }
    
    public void setIsDefaultValue(final String isDefaultValue) {
        this.isDefaultValue = isDefaultValue;
    }
    
    public void setIsInputClass(final String isInputClass) {
        this.isInputClass = isInputClass;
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
    
    public void setIsColumnType(final Integer isColumnType) {
        this.isColumnType = isColumnType;
    }
    
    public void setIsSequence(final Integer isSequence) {
        this.isSequence = isSequence;
    }
    
    public void setIsType(final Integer isType) {
        this.isType = isType;
    }
    
    public void setIsSystem(final Boolean isSystem) {
        this.isSystem = isSystem;
    }
    
    public void setIsLine(final Boolean isLine) {
        this.isLine = isLine;
    }
    
    public void setIsInput(final Boolean isInput) {
        this.isInput = isInput;
    }
    
    public void setIsRequired(final Boolean isRequired) {
        this.isRequired = isRequired;
    }
    
    public void setIsAutomatic(final Boolean isAutomatic) {
        this.isAutomatic = isAutomatic;
    }
    
    public void setIsAdd(final Boolean isAdd) {
        this.isAdd = isAdd;
    }
    
    public void setIsSearch(final Boolean isSearch) {
        this.isSearch = isSearch;
    }
    
    public void setIsInherit(final Boolean isInherit) {
        this.isInherit = isInherit;
    }
    
    public void setIsFilling(final Boolean isFilling) {
        this.isFilling = isFilling;
    }
    
    /**
     * This only stores the number. Applying the zero-fill when values are produced is left to
     * other code.
     */
    public void setFillingDigit(final Integer fillingDigit) {
        this.fillingDigit = fillingDigit;
    }
    
    public void setIsRepeat(final Boolean isRepeat) {
        this.isRepeat = isRepeat;
    }
    
    public void setIsDisplay(final Boolean isDisplay) {
        this.isDisplay = isDisplay;
    }
    
    public void setDisplayOrder(final Integer displayOrder) {
        this.displayOrder = displayOrder;
    }
    
    public void setDisplayOrderBy(final String displayOrderBy) {
        this.displayOrderBy = displayOrderBy;
    }
    
    public void setIsDisplayformat(final Boolean isDisplayformat) {
        this.isDisplayformat = isDisplayformat;
    }
    
    public void setDisplayformatType(final String displayformatType) {
        this.displayformatType = displayformatType;
    }
    
    public void setEditLength(final Integer editLength) {
        this.editLength = editLength;
    }
    
    public void setDisplayLength(final Integer displayLength) {
        this.displayLength = displayLength;
    }
    
    /**
     * queue is an Integer, so ordering code that unboxes it must handle null.
     */
    public void setQueue(final Integer queue) {
        this.queue = queue;
    }
}
