/*
 * JPA entity for the archives_dictionary table, where each row holds the settings of one field of
 * a category: its column name and label, data type and length, entry and display flags,
 * zero-padding, ordering and an optional link to a Dictionary row. The @Id annotation sits on a
 * field, so Hibernate uses field access and reads and writes the private fields directly. The
 * getters and setters therefore serve application code and serialization only, and renaming them
 * does not change the column mapping. Every value is a nullable wrapper type, so a column left
 * null in the database comes back as null rather than as zero or false.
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
 * @Description: 题录表
 */
@Entity
@Table(name = "archives_dictionary")
public class ArchivesDictionary extends BaseEntity implements Serializable {

    /**
     * The key is assigned by the caller, because no generator is declared, so persisting a row
     * whose id is null fails at flush. The not-null check runs only when validation is invoked
     * with the Update group: a new row passes bean validation without an id, but an update request
     * without one is rejected.
     */
    @Id
    @Column(name = "id")
    @NotNull(groups = Update.class)
    @ApiModelProperty(value = "ID", hidden = true)
    private String id;

    //题录设置的门类id
    @ApiModelProperty("门类id")
    @Column(name = "category_id")
    private String categoryId;

    // 数据来源
    @ApiModelProperty("对应数据 0.无 1.全宗 2.档案分类 3.字典")
    @Column(name = "mate_data")
    private Integer mateData;

    // 系统字典
    @ApiModelProperty("系统字典id")
    @ManyToOne(targetEntity = Dictionary.class)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "dictionary_id", referencedColumnName = "dictionary_id")
    private Dictionary dictionaryId;

    // 字段名称
    @ApiModelProperty("字段名称")
    @Column(name = "field_name")
    private String fieldName;

    // 字段含义
    @Column(name = "field_cn_name")
    @ApiModelProperty("字段含义")
    private String fieldCnName;

    // 默认值
    @Column(name = "is_default_value")
    @ApiModelProperty("默认值")
    private String isDefaultValue;

    // 著录形式
    @Column(name = "is_input_class")
    @ApiModelProperty("著录形式")
    private String isInputClass;

    // 数据类型
    @Column(name = "is_data_type")
    @ApiModelProperty("数据类型")
    private Integer isDataType;

    // 数据类型详情
    @Column(name = "is_data_type_details")
    @ApiModelProperty("数据类型详情")
    private String isDataTypeDetails;

    // 字段长度
    @Column(name = "is_column_length")
    @ApiModelProperty("字段长度")
    private Integer isColumnLength;

    // 字段分类
    @Column(name = "is_column_type")
    @ApiModelProperty("字段类型 1.档案 2.档案附件")
    private Integer isColumnType;

    // 排序
    @Column(name = "is_sequence")
    @ApiModelProperty("排序")
    private Integer isSequence;

    //门类类型
    @Column(name = "is_type")
    @ApiModelProperty("门类类型")
    private Integer isType;

    // 是否为系统字段
    @Column(name = "is_system")
    @ApiModelProperty("是否为系统字段")
    private Boolean isSystem;

    // 是否显示一整行
    @Column(name = "is_line")
    @ApiModelProperty("是否显示一整行")
    private Boolean isLine;

    // 是否输入
    @Column(name = "is_input")
    @ApiModelProperty("是否输入字段")
    private Boolean isInput;

    // 是否必填
    @Column(name = "is_required")
    @ApiModelProperty("是否必填字段")
    private Boolean isRequired;

    // 是否自动生成
    @Column(name = "is_automatic")
    @ApiModelProperty("是否自动生成")
    private Boolean isAutomatic;

    // 是否自加一
    @Column(name = "is_add")
    @ApiModelProperty("是否自动加一")
    private Boolean isAdd;

    // 是否查询
    @Column(name = "is_search")
    @ApiModelProperty("是否查询")
    private Boolean isSearch;

    // 是否继承
    @Column(name = "is_inherit")
    @ApiModelProperty("是否继承")
    private Boolean isInherit;

    // 是否补零
    @Column(name = "is_filling")
    @ApiModelProperty("是否补零")
    private Boolean isFilling;

    // 补零位数
    @Column(name = "filling_digit")
    @ApiModelProperty("补零位数")
    private Integer fillingDigit;

    // 是否可重复
    @Column(name = "is_repeat")
    @ApiModelProperty("是否可重复")
    private Boolean isRepeat;

    // 是否浏览
    @Column(name = "is_display")
    @ApiModelProperty("是否浏览")
    private Boolean isDisplay;

    // 排序
    @Column(name = "display_order")
    @ApiModelProperty("排序")
    private Integer displayOrder;

    // 升序降序
    @Column(name = "display_order_by")
    @ApiModelProperty("升序降序")
    private String displayOrderBy;

    // 是否有显示格式
    @Column(name = "is_displayformat")
    @ApiModelProperty("是否有显示格式")
    private Boolean isDisplayformat;

    // 显示格式
    @Column(name = "displayformat_type")
    @ApiModelProperty("显示格式")
    private String displayformatType;

    // 编辑长度
    @Column(name = "edit_length")
    @ApiModelProperty("编辑长度")
    private Integer editLength;

    // 显示长度
    @Column(name = "display_length")
    @ApiModelProperty("显示长度")
    private Integer displayLength;

    /**
     * Plain integer column with no constraints. Duplicate and null values are both accepted, and
     * nothing in this class relates it to displayOrder or isSequence.
     */
    @Column(name = "queue")
    @ApiModelProperty("序号")
    private Integer queue;

    public String getId() {
        return this.id;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    /**
     * Returns the raw code stored in mate_data. Its API description gives 0 for none, 1 for fonds,
     * 2 for archive classification and 3 for dictionary, but no enum or check enforces that range,
     * so any integer or null can come back.
     */
    public Integer getMateData() {
        return this.mateData;
    }

    /**
     * Despite its name, this returns the joined Dictionary entity, not an id. The join matches
     * this table's dictionary_id against the Dictionary's dictionary_id column. Missing targets
     * are ignored, so a dictionary_id that points at no row yields null here instead of an
     * exception.
     */
    public Dictionary getDictionaryId() {
        return this.dictionaryId;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getFieldCnName() {
        return this.fieldCnName;
    }

    /**
     * The default is stored as text whatever the code in isDataType says, so callers convert it
     * themselves. Null means no default was saved.
     */
    public String getIsDefaultValue() {
        return this.isDefaultValue;
    }

    public String getIsInputClass() {
        return this.isInputClass;
    }

    /**
     * Integer code for the field's data type; no mapping of these codes is declared in this class.
     * Any extra detail is kept as free text in isDataTypeDetails.
     */
    public Integer getIsDataType() {
        return this.isDataType;
    }

    public String getIsDataTypeDetails() {
        return this.isDataTypeDetails;
    }

    public Integer getIsColumnLength() {
        return this.isColumnLength;
    }

    /**
     * Per the API description, 1 marks a field of the archive itself and 2 a field of an archive
     * attachment. Null and other values are not rejected.
     */
    public Integer getIsColumnType() {
        return this.isColumnType;
    }

    public Integer getIsSequence() {
        return this.isSequence;
    }

    public Integer getIsType() {
        return this.isType;
    }

    /**
     * Returns a wrapper Boolean, so a null column yields null. Using the result directly in an if
     * statement would then throw a NullPointerException on unboxing; use Boolean.TRUE.equals when
     * null should count as false. The same holds for every Boolean getter below.
     */
    public Boolean getIsSystem() {
        return this.isSystem;
    }

    public Boolean getIsLine() {
        return this.isLine;
    }

    public Boolean getIsInput() {
        return this.isInput;
    }

    public Boolean getIsRequired() {
        return this.isRequired;
    }

    public Boolean getIsAutomatic() {
        return this.isAutomatic;
    }

    public Boolean getIsAdd() {
        return this.isAdd;
    }

    public Boolean getIsSearch() {
        return this.isSearch;
    }

    public Boolean getIsInherit() {
        return this.isInherit;
    }

    /**
     * The padding flag and the digit count in fillingDigit are stored independently. A row may
     * have padding switched on while fillingDigit is null, so readers must handle that
     * combination.
     */
    public Boolean getIsFilling() {
        return this.isFilling;
    }

    public Integer getFillingDigit() {
        return this.fillingDigit;
    }

    public Boolean getIsRepeat() {
        return this.isRepeat;
    }

    public Boolean getIsDisplay() {
        return this.isDisplay;
    }

    /**
     * Sort position for display. The direction comes separately from displayOrderBy as free text,
     * so both values are needed to rebuild the listing order.
     */
    public Integer getDisplayOrder() {
        return this.displayOrder;
    }

    public String getDisplayOrderBy() {
        return this.displayOrderBy;
    }

    /**
     * This flag and the format string in displayformatType are independent: displayformatType can
     * hold text while the flag is false or null.
     */
    public Boolean getIsDisplayformat() {
        return this.isDisplayformat;
    }

    public String getDisplayformatType() {
        return this.displayformatType;
    }

    public Integer getEditLength() {
        return this.editLength;
    }

    public Integer getDisplayLength() {
        return this.displayLength;
    }

    public Integer getQueue() {
        return this.queue;
    }

    /**
     * Sets the manually assigned key. Changing it on an entity that Hibernate already manages
     * alters that entity's identity, which Hibernate rejects at flush.
     */
    public void setId(final String id) {
        this.id = id;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setMateData(final Integer mateData) {
        this.mateData = mateData;
    }

    /**
     * Pass a Dictionary entity, or null to clear the link. At flush, that Dictionary's
     * dictionary_id value is written into this row's dictionary_id column.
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
     * No range check is made: zero, negative or null digit counts are stored as given.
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

    /**
     * Accepts any string without validation, including values that are neither an ascending nor a
     * descending marker.
     */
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
     * Like every setter here, this only assigns the field. It does no validation or copying;
     * Hibernate picks up the change through dirty checking at flush.
     */
    public void setQueue(final Integer queue) {
        this.queue = queue;
    }
}
