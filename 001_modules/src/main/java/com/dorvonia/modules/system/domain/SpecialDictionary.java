/*
 * Maps each row of special_dictionary to one field configured under a category, identified by
 * specialId. A field can optionally link to a system Dictionary entry. The rest of the row is
 * flags and numbers that govern how the field is entered, searched, numbered and displayed. Every
 * method is a plain getter or setter with no checks, so nulls and out-of-range numbers pass
 * straight through to the persistence layer. JPA reads and writes the annotated fields directly.
 * Bean Validation checks id only when a caller validates with the Update group.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;
import com.dorvonia.modules.archives.domain.Dictionary;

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

@Entity
@Table(name="special_dictionary")
public class SpecialDictionary  extends BaseEntity implements Serializable {
	/**
	 * The key is an assigned string with no generator, so the caller must set id before saving.
	 * The not-null check fires only when validation runs with the Update group, so a new row can
	 * pass validation with id still null.
	 */
	@Id
	@Column(name = "id")
	@NotNull(groups = Update.class)
	@ApiModelProperty(value = "ID", hidden = true)
	private String id;
	
	/**
	 * Stored as a plain string column, not a relation. No join, foreign-key lookup or cascade
	 * happens when the category it points to changes or disappears.
	 */
	@ApiModelProperty(value="门类id")
	@Column(name="special_id")
	private String specialId ;
	
	/**
	 * Joined on this table's dictionary_id against the column named dictionary_id in Dictionary's
	 * mapping. With NotFound IGNORE, a dictionary_id value that matches no Dictionary row loads as
	 * null instead of raising an error. So getDictionaryId can return null even when the column
	 * holds a value.
	 */
	@ManyToOne(targetEntity=Dictionary.class)
	@ApiModelProperty(value = "系统字典id")
	 @NotFound(action = NotFoundAction.IGNORE)
	@JoinColumn(name = "dictionary_id", referencedColumnName = "dictionary_id")
	private Dictionary dictionaryId ;
	
	@ApiModelProperty(value="字段名称")
	@Column(name="field_name")
	private String fieldName ;
	
	@Column(name = "field_cn_name")
	@ApiModelProperty("字段含义")
	private String fieldCnName;
	
	/**
	 * Despite the is prefix this holds a string value, not a flag.
	 */
	@Column(name="is_default_value")
	@ApiModelProperty(value="默认值")
	private String isDefaultValue ;
	
	@Column(name = "is_input_class")
	@ApiModelProperty(value="著录形式")
	private String isInputClass ;
	
	/**
	 * A plain Integer code. Nothing here limits its range, and it stays null until set.
	 */
	@Column(name = "is_data_type")
	@ApiModelProperty(value="数据类型")
	private Integer isDataType;
	@Column(name = "is_data_type_details")
	@ApiModelProperty(value="数据类型详情")
	private String isDataTypeDetails ;
	
	@Column(name = "is_column_length")
	@ApiModelProperty(value="字段长度")
	private Integer isColumnLength ;
	/**
	 * Stored as an integer with no range check. The label lists codes 1 and 2, but nothing in this
	 * class rejects any other value.
	 */
	@Column(name = "is_column_type")
	@ApiModelProperty(value="字段类型 1.档案 2.档案附件")
	private Integer isColumnType;

	/**
	 * isSequence and displayOrder carry the same label but map to separate columns, so each must
	 * be set on its own.
	 */
	@Column(name = "is_sequence")
	@ApiModelProperty(value="排序")
	private Integer isSequence ;
	@Column(name = "is_type")
	@ApiModelProperty(value="门类类型")
	private Integer isType;
	
	
	
	/**
	 * Like every Boolean wrapper in this class, it stays null until set. Unboxing it into a
	 * boolean without a null check throws NullPointerException.
	 */
	@Column(name = "is_system")
	@ApiModelProperty(value="是否为系统字段")
	private Boolean isSystem ;
	@Column(name = "is_line")
	@ApiModelProperty(value="是否显示一整行")
	private Boolean isLine ;
	@Column(name = "is_input")
	@ApiModelProperty(value="是否输入字段")
	private Boolean isInput ;
	@Column(name = "is_required")
	@ApiModelProperty(value="是否必填字段")
	private Boolean isRequired;
	@Column(name = "is_automatic")
	@ApiModelProperty(value="是否自动生成")
	private Boolean isAutomatic;
	@Column(name = "is_add")
	@ApiModelProperty(value="是否自动加一")
	private Boolean isAdd ;
	@Column(name = "is_search")
	@ApiModelProperty(value="是否查询")
	private Boolean isSearch;
	@Column(name = "is_inherit")
	@ApiModelProperty(value="是否继承")
	private Boolean isInherit ;
	/**
	 * Works together with fillingDigit below. The two are stored independently, and nothing here
	 * keeps fillingDigit set when isFilling is true or clears it when false.
	 */
	@Column(name = "is_filling")
	@ApiModelProperty(value="是否补零")
	private Boolean isFilling;
	@Column(name = "filling_digit")
	@ApiModelProperty(value="补零位数")
	private Integer fillingDigit ;
	@Column(name = "is_repeat")
	@ApiModelProperty(value="是否可重复")
	private Boolean isRepeat;
	@Column(name = "is_display")
	@ApiModelProperty(value="是否浏览")
	private Boolean isDisplay ;
	@Column(name = "display_order")
	@ApiModelProperty(value="排序")
	private Integer displayOrder;
	/**
	 * A free-form string. The values meaning ascending or descending are not constrained in this
	 * class.
	 */
	@Column(name = "display_order_by")
	@ApiModelProperty(value="升序降序")
	private String displayOrderBy ;
	/**
	 * Pairs with displayformatType below. Each column is written on its own, so a false flag can
	 * still sit next to a stored format string.
	 */
	@Column(name = "is_displayformat")
	@ApiModelProperty(value="是否有显示格式")
	private Boolean isDisplayformat ;
	@Column(name = "displayformat_type")
	@ApiModelProperty(value="显示格式")
	private String displayformatType ;
	@Column(name ="edit_length")
	@ApiModelProperty(value="编辑长度")
	private Integer editLength ;
	@Column(name = "display_length")
	@ApiModelProperty(value="显示长度")
	private Integer displayLength;
	 
	/**
	 * A separate integer column from isSequence and displayOrder, with no uniqueness or ordering
	 * rule enforced here.
	 */
	@Column(name = "queue")
	@ApiModelProperty(value="序号")
	private Integer queue;
	
	/**
	 * The accessors below return and assign fields as-is, with no copying or validation. The
	 * mapping annotations sit on the fields, so JPA uses field access and does not call these
	 * methods.
	 */
	public String getId() {
		return id;
	}
	public String getSpecialId() {
		return specialId;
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
	public void setId(String id) {
		this.id = id;
	}
	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}
	/**
	 * Replaces only the reference. No cascade is declared, so saving this entity never inserts or
	 * updates the Dictionary row itself.
	 */
	public void setDictionaryId(Dictionary dictionaryId) {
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
	public void setFillingDigit(Integer fillingDigit) {
		this.fillingDigit = fillingDigit;
	}
	public void setIsRepeat(Boolean isRepeat) {
		this.isRepeat = isRepeat;
	}
	public void setIsDisplay(Boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}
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
	public void setQueue(Integer queue) {
		this.queue = queue;
	}
	
}
