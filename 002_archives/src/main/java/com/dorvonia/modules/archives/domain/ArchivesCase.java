/*
 * JPA entity for the archives_case table. Each row describes one physical box: its number, type,
 * fonds, year, retention and classification, the item-number range it holds, who boxed and
 * inspected it, and its shelf location and storage state. Plain getters and setters expose every
 * column, with no logic between them. ArchivesCaseCartoning rows point at a box through its id,
 * and ArchivesCaseLog rows record boxing and unboxing against it.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "archives_case")
public class ArchivesCase extends BaseEntity implements Serializable{

    /**
     * No generator is declared, so the id must be assigned before persisting. The non-null check
     * applies only when validation runs with the Update group, so new rows pass validation without
     * an id.
     */
    @Id
    @Column(name = "id")
    @NotNull(groups = { Update.class })
    @ApiModelProperty(value = "ID", hidden = true)
    private String id;

    @ApiModelProperty(value = "盒号")
    @Column(name = "case_code")
    private String caseCode;

    @ApiModelProperty(value = "盒名称")
    @Column(name = "case_name")
    private String caseName;

    /**
     * Only codes 2 (案卷) and 3 (文件) are documented, and the column itself accepts any integer.
     */
    @ApiModelProperty(value = "盒类别 2.案卷 3.文件")
    @Column(name = "case_type")
    private Integer caseType;

    @ApiModelProperty(value = "盒规格")
    @Column(name = "case_specs")
    private String caseSpecs;

    /**
     * Documented values are 1 for the collection library and 3 for the management library, and
     * nothing in this class restricts it to them.
     */
    @ApiModelProperty(value = "收集管理  1.收集库 3.管理库")
    @Column(name = "collect_formal")
    private Integer collectFormal;

    @ApiModelProperty(value = "全宗")
    @Column(name = "case_fonds")
    private String caseFonds;

    @ApiModelProperty(value = "盒年度")
    @Column(name = "case_year")
    private Integer caseYear;

    @ApiModelProperty(value = "盒保管期限")
    @Column(name = "case_retention")
    private String caseRetention;

    @ApiModelProperty(value = "盒密级")
    @Column(name = "case_class")
    private String caseClass;

    /**
     * The start and end item numbers are strings, so sorting or comparing them in the database is
     * textual, for example "10" sorts before "9".
     */
    @ApiModelProperty(value = "开始件号")
    @Column(name = "start_item_no")
    private String startItemNo;

    @ApiModelProperty(value = "结束件号")
    @Column(name = "end_item_no")
    private String endItemNo;

    @ApiModelProperty(value = "装盒人")
    @Column(name = "boxing_by")
    private String boxingBy;

    /**
     * Each Timestamp is paired with the matching person field above it, and nothing here sets
     * either one automatically.
     */
    @ApiModelProperty(value = "装盒时间")
    @Column(name = "boxing_time")
    private Timestamp boxingTime;

    @ApiModelProperty(value = "检查人")
    @Column(name = "inspect_by")
    private String inspectBy;

    @ApiModelProperty(value = "检查时间")
    @Column(name = "inspect_time")
    private Timestamp inspectTime;

    @ApiModelProperty(value = "备注")
    @Column(name = "case_notes")
    private String caseNotes;

    /**
     * Links the box to a category and that category's parent by plain id strings, without a mapped
     * association.
     */
    @ApiModelProperty(value = "门类id")
    @Column(name = "category_id")
    private String categoryId;

    @ApiModelProperty(value = "门类父id")
    @Column(name = "category_pid")
    private String categoryPid;

    /**
     * tid and barcode identify the physical box. The same two values are also kept on
     * ArchivesCaseLog rows.
     */
    @ApiModelProperty(value = "标签id")
    @Column(name = "tid")
    private String tid;

    @ApiModelProperty(value = "条形码")
    @Column(name = "barcode")
    private String barcode;

    /**
     * shelfId references a shelf position by id. folderLocation and folderLocationDetails hold
     * location text as separate, independent columns.
     */
    @ApiModelProperty(value = "层架位id")
    @Column(name = "shelf_id")
    private String shelfId;

    @ApiModelProperty(value = "存放位置")
    @Column(name = "folder_location")
    private String folderLocation;

    @ApiModelProperty(value = "存放位置详情")
    @Column(name = "folder_location_details")
    private String folderLocationDetails;

    @ApiModelProperty(value = "存放数量")
    @Column(name = "deposit_num")
    private Integer depositNum;

    /**
     * Documented states: 0 not stored, 1 awaiting storage, 2 stored, 3 awaiting removal. No
     * transition rules are enforced in this entity.
     */
    @ApiModelProperty(value = "入库状态 0.未入 1.待入 2.已入 3.待出")
    @Column(name = "storage_type")
    private Integer storageType;

    /**
     * Set independently of storageType, so a row can show a storage time while in any state.
     */
    @ApiModelProperty(value = "入库时间")
    @Column(name = "storage_time")
    private Timestamp storageTime;

    public String getId() {
        return id;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public String getCaseName() {
        return caseName;
    }

    public Integer getCaseType() {
        return caseType;
    }

    public String getCaseSpecs() {
        return caseSpecs;
    }

    public Integer getCollectFormal() {
        return collectFormal;
    }

    public String getCaseFonds() {
        return caseFonds;
    }

    public Integer getCaseYear() {
        return caseYear;
    }

    public String getCaseRetention() {
        return caseRetention;
    }

    public String getCaseClass() {
        return caseClass;
    }

    public String getStartItemNo() {
        return startItemNo;
    }

    public String getEndItemNo() {
        return endItemNo;
    }

    public String getBoxingBy() {
        return boxingBy;
    }

    public Timestamp getBoxingTime() {
        return boxingTime;
    }

    public String getInspectBy() {
        return inspectBy;
    }

    public Timestamp getInspectTime() {
        return inspectTime;
    }

    public String getCaseNotes() {
        return caseNotes;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryPid() {
        return categoryPid;
    }

    public String getTid() {
        return tid;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getShelfId() {
        return shelfId;
    }

    public String getFolderLocation() {
        return folderLocation;
    }

    public String getFolderLocationDetails() {
        return folderLocationDetails;
    }

    public Integer getDepositNum() {
        return depositNum;
    }

    public Integer getStorageType() {
        return storageType;
    }

    public Timestamp getStorageTime() {
        return storageTime;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setCaseCode(final String caseCode) {
        this.caseCode = caseCode;
    }

    public void setCaseName(final String caseName) {
        this.caseName = caseName;
    }

    public void setCaseType(final Integer caseType) {
        this.caseType = caseType;
    }

    public void setCaseSpecs(final String caseSpecs) {
        this.caseSpecs = caseSpecs;
    }

    public void setCollectFormal(final Integer collectFormal) {
        this.collectFormal = collectFormal;
    }

    public void setCaseFonds(final String caseFonds) {
        this.caseFonds = caseFonds;
    }

    public void setCaseYear(final Integer caseYear) {
        this.caseYear = caseYear;
    }

    public void setCaseRetention(final String caseRetention) {
        this.caseRetention = caseRetention;
    }

    public void setCaseClass(final String caseClass) {
        this.caseClass = caseClass;
    }

    public void setStartItemNo(final String startItemNo) {
        this.startItemNo = startItemNo;
    }

    public void setEndItemNo(final String endItemNo) {
        this.endItemNo = endItemNo;
    }

    public void setBoxingBy(final String boxingBy) {
        this.boxingBy = boxingBy;
    }

    public void setBoxingTime(final Timestamp boxingTime) {
        this.boxingTime = boxingTime;
    }

    public void setInspectBy(final String inspectBy) {
        this.inspectBy = inspectBy;
    }

    public void setInspectTime(final Timestamp inspectTime) {
        this.inspectTime = inspectTime;
    }

    public void setCaseNotes(final String caseNotes) {
        this.caseNotes = caseNotes;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryPid(final String categoryPid) {
        this.categoryPid = categoryPid;
    }

    public void setTid(final String tid) {
        this.tid = tid;
    }

    public void setBarcode(final String barcode) {
        this.barcode = barcode;
    }

    public void setShelfId(final String shelfId) {
        this.shelfId = shelfId;
    }

    public void setFolderLocation(final String folderLocation) {
        this.folderLocation = folderLocation;
    }

    public void setFolderLocationDetails(final String folderLocationDetails) {
        this.folderLocationDetails = folderLocationDetails;
    }

    public void setDepositNum(final Integer depositNum) {
        this.depositNum = depositNum;
    }

    public void setStorageType(final Integer storageType) {
        this.storageType = storageType;
    }

    public void setStorageTime(final Timestamp storageTime) {
        this.storageTime = storageTime;
    }
}
