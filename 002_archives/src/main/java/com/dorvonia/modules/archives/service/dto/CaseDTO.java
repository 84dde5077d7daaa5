/*
 * Carries the descriptive and labelling data of one case as a flat bean: codes, name, fonds, year,
 * retention, class, item-number range, notes, plus tag, barcode and box-location details. The
 * accessors only read and write fields, with no derived values or checks.
 */
package com.dorvonia.modules.archives.service.dto;

public class CaseDTO {

    /**
     * 主键
     */
    private String id;

    /**
     * 归档号
     */
    private String caseCode;

    /**
     * caseName and caseSpecs carry no description, and both accept any string or null.
     */
    private String caseName;

    private String caseSpecs;

    /**
     * 全宗号
     */
    private String caseFonds;

    /**
     * 年度
     */
    private Integer caseYear;

    /**
     * 卷内保管期限
     */
    private String caseRetention;

    /**
     * 案卷类别
     */
    private String caseClass;

    /**
     * 起始条目号
     */
    private String startItemNo;

    /**
     * 终止条目号
     */
    private String endItemNo;

    /**
     * 备注
     */
    private String caseNotes;

    /**
     * A String with no description, passed through unchanged.
     */
    private String tid;

    /**
     * eas标识
     */
    private Integer eas;

    /**
     * 标签条码
     */
    private String barcode;

    /**
     * 标签类型
     */
    private Integer labelType;

    /**
     * 是否封面标签
     */
    private Boolean coverLabel;

    /**
     * 档案盒位置
     */
    private String folderLocation;

    public String getId() {
        return id;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getCaseSpecs() {
        return caseSpecs;
    }

    public String getCaseFonds() {
        return caseFonds;
    }

    /**
     * Returns a boxed Integer, so an unset year is null, and unboxing it into an int would throw
     * NullPointerException.
     */
    public Integer getCaseYear() {
        return caseYear;
    }

    public String getCaseRetention() {
        return caseRetention;
    }

    public String getCaseClass() {
        return caseClass;
    }

    /**
     * Item numbers are strings, so comparing them as text puts "10" before "9". Treating them as a
     * numeric range needs parsing first.
     */
    public String getStartItemNo() {
        return startItemNo;
    }

    public String getEndItemNo() {
        return endItemNo;
    }

    public String getCaseNotes() {
        return caseNotes;
    }

    public String getTid() {
        return tid;
    }

    /**
     * A boxed Integer, null when never set.
     */
    public Integer getEas() {
        return eas;
    }

    public String getBarcode() {
        return barcode;
    }

    public Integer getLabelType() {
        return labelType;
    }

    /**
     * A Boolean wrapper, so the getter is named getCoverLabel rather than isCoverLabel, and it can
     * return null as a third state besides true and false.
     */
    public Boolean getCoverLabel() {
        return coverLabel;
    }

    /**
     * Free text; no format is imposed here.
     */
    public String getFolderLocation() {
        return folderLocation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public void setCaseSpecs(String caseSpecs) {
        this.caseSpecs = caseSpecs;
    }

    public void setCaseFonds(String caseFonds) {
        this.caseFonds = caseFonds;
    }

    public void setCaseYear(Integer caseYear) {
        this.caseYear = caseYear;
    }

    public void setCaseRetention(String caseRetention) {
        this.caseRetention = caseRetention;
    }

    public void setCaseClass(String caseClass) {
        this.caseClass = caseClass;
    }

    public void setStartItemNo(String startItemNo) {
        this.startItemNo = startItemNo;
    }

    public void setEndItemNo(String endItemNo) {
        this.endItemNo = endItemNo;
    }

    public void setCaseNotes(String caseNotes) {
        this.caseNotes = caseNotes;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setEas(Integer eas) {
        this.eas = eas;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setLabelType(Integer labelType) {
        this.labelType = labelType;
    }

    public void setCoverLabel(Boolean coverLabel) {
        this.coverLabel = coverLabel;
    }

    public void setFolderLocation(String folderLocation) {
        this.folderLocation = folderLocation;
    }
}
