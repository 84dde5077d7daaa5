/*
 * Maps one row of the archives_summary table to a JPA entity that holds an archival record's
 * descriptive, storage, disposal and workflow attributes. Every persistent field has a @Column
 * annotation naming its database column. Every field except the key also has a Swagger
 * @ApiModelProperty, whose text only feeds API documentation and has no effect on storage. Because
 * @Id is placed on a field, the JPA provider reads and writes the fields directly, so the getter
 * and setter pairs serve application code and serializers rather than persistence. No method
 * validates, converts or links values: status codes, counts and related names are stored exactly
 * as callers set them.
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

/**
 * @Description 档案实体
 **/
@Entity
@Table(name = "archives_summary")
public class ArchivesSummary extends BaseEntity implements Serializable {

    @Id
    @Column(name = "archives_id")
    private String archivesId;
    /**
     * Uses 1 and 2 as codes, as the description says. Nothing here restricts the value to those
     * codes, and as an Integer it may also be null, which maps to SQL NULL.
     */
    @Column(name = "collect_formal")
    @ApiModelProperty(value = "收集管理  1.收集库 2.管理库")
    private Integer collectFormal;
    @Column(name = "doc_id")
    @ApiModelProperty(value = "公文标识（电子文件号）")
    private String docId;
    @Column(name = "doc_type")
    @ApiModelProperty(value = "文种")
    private String docType;
    @Column(name = "serial_no")
    @ApiModelProperty(value = "份号（序号）")
    private String serialNo;
    /**
     * Security class and secrecy period are free-form strings rather than an enum. Filtering or
     * comparing on them depends on callers using the same spelling for each level.
     */
    @Column(name = "security_class")
    @ApiModelProperty(value = "密级")
    private String securityClass;
    @Column(name = "secrecy_period")
    @ApiModelProperty(value = "保密期限")
    private String secrecyPeriod;
    @Column(name = "emergency_degree")
    @ApiModelProperty(value = "紧急程度")
    private String emergencyDegree;
    @Column(name = "doc_department")
    @ApiModelProperty(value = "发文机关标识")
    private String docDepartment;
    @Column(name = "doc_no")
    @ApiModelProperty(value = "发文字号")
    private String docNo;
    @Column(name = "signer")
    @ApiModelProperty(value = "签发人")
    private String signer;
    @Column(name = "maintitle")
    @ApiModelProperty(value = "题名")
    private String maintitle;
    @Column(name = "main_department")
    @ApiModelProperty(value = "主送机关")
    private String mainDepartment;
    @Column(name = "attachment")
    @ApiModelProperty(value = "附件说明")
    private String attachment;
    @Column(name = "signature_department")
    @ApiModelProperty(value = "发文机关或签发人署名")
    private String signatureDepartment;
    /**
     * Like every Timestamp field in this class, the value is held as the object reference passed
     * to the setter. See the accessor notes below for what that means when the value is mutated.
     */
    @Column(name = "created_date")
    @ApiModelProperty(value = "文种")
    private Timestamp createdDate;
    @Column(name = "annotation")
    @ApiModelProperty(value = "附注")
    private String annotation;
    @Column(name = "copy_department")
    @ApiModelProperty(value = "抄送机关")
    private String copyDepartment;
    @Column(name = "printing_department")
    @ApiModelProperty(value = "印发机关")
    private String printingDepartment;
    @Column(name = "printing_date")
    @ApiModelProperty(value = "印发日期")
    private Timestamp printingDate;
    @Column(name = "release_level")
    @ApiModelProperty(value = "发布层次")
    private String releaseLevel;
    @Column(name = "archive_no")
    @ApiModelProperty(value = "档号")
    private String archiveNo;
    /**
     * Stored as a nullable Integer, so a missing year is null rather than 0. Unboxing it into an
     * int without a null check throws NullPointerException.
     */
    @Column(name = "archive_year")
    @ApiModelProperty(value = "年度")
    private Integer archiveYear;
    @Column(name = "organ_or_function")
    @ApiModelProperty(value = "机构和问题")
    private String organOrFunction;
    @Column(name = "retention")
    @ApiModelProperty(value = "保管期限")
    private String retention;
    @Column(name = "item_no")
    @ApiModelProperty(value = "件号")
    private String itemNo;
    @Column(name = "file_id")
    @ApiModelProperty(value = "数字对象标识")
    private String fileId;
    @Column(name = "software_environment")
    @ApiModelProperty(value = "软件环境")
    private String softwareEnvironment;
    @Column(name = "hardware_environment")
    @ApiModelProperty(value = "硬件环境")
    private String hardwareEnvironment;
    @Column(name = "disposal_type")
    @ApiModelProperty(value = "处理类型")
    private String disposalType;
    @Column(name = "disposal_actor")
    @ApiModelProperty(value = "处理者")
    private String disposalActor;
    @Column(name = "disposal_department")
    @ApiModelProperty(value = "处理部门")
    private String disposalDepartment;
    @Column(name = "disposalDate")
    @ApiModelProperty(value = "处理时间")
    private Timestamp disposalDate;
    @Column(name = "disposal_result")
    @ApiModelProperty(value = "处理结果")
    private String disposalResult;
    @Column(name = "fonds_no")
    @ApiModelProperty(value = "全宗号")
    private String fondsNo;
    @Column(name = "project_no")
    @ApiModelProperty(value = "项目号")
    private String projectNo;
    @Column(name = "record_no")
    @ApiModelProperty(value = "卷号")
    private String recordNo;
    @Column(name = "archive_ctg_no")
    @ApiModelProperty(value = "分类号")
    private String archiveCtgNo;
    @Column(name = "microfilm")
    @ApiModelProperty(value = "缩微号")
    private String microfilm;
    @Column(name = "keyword")
    @ApiModelProperty(value = "主题词")
    private String keyword;
    @Column(name = "medium_type")
    @ApiModelProperty(value = "载体类型")
    private String mediumType;
    /**
     * Medium quantity is a String, while docQty below is an Integer. Summing or comparing
     * quantities therefore needs parsing, and non-numeric or empty text is accepted as it is.
     */
    @Column(name = "medium_qty")
    @ApiModelProperty(value = "载体数量")
    private String mediumQty;
    @Column(name = "medium_unit")
    @ApiModelProperty(value = "载体单位")
    private String mediumUnit;
    @Column(name = "medium_specs")
    @ApiModelProperty(value = "载体规格")
    private String mediumSpecs;
    @Column(name = "doc_qty")
    @ApiModelProperty(value = "文件份数")
    private Integer docQty;
    /**
     * Links this row to another record by id as a plain string column. No relationship mapping
     * exists, so loading the parent takes a separate lookup by that id.
     */
    @Column(name = "parent_id")
    @ApiModelProperty(value = "父id")
    private String parentId;
    @Column(name = "category_id")
    @ApiModelProperty(value = "门类id")
    private String categoryId;
    @Column(name = "category_pid")
    @ApiModelProperty(value = "门类父id")
    private String categoryPid;
    @Column(name = "category_level")
    @ApiModelProperty(value = "门类层级")
    private String categoryLevel;
    @Column(name = "category_name")
    @ApiModelProperty(value = "门类名称")
    private String categoryName;
    /**
     * Room id and room name are separate columns with nothing in this class tying them together.
     * Changing one does not update the other, and the same holds for the category id, parent id,
     * level and name fields above.
     */
    @Column(name = "room_id")
    @ApiModelProperty(value = "库房id")
    private String roomId;
    @Column(name = "room_name")
    @ApiModelProperty(value = "库房名称")
    private String roomName;
    /**
     * Child count is a stored number, not derived from rows whose parentId points here. It stays
     * whatever was last set, even if such rows are added or removed.
     */
    @Column(name = "child")
    @ApiModelProperty(value = "子条目数")
    private Integer child;
    @Column(name = "case_no")
    @ApiModelProperty(value = "盒号")
    private String caseNo;
    @Column(name = "case_name")
    @ApiModelProperty(value = "盒名称")
    private String caseName;
    @Column(name = "folder_location")
    @ApiModelProperty(value = "存放位置")
    private String folderLocation;
    @Column(name = "folder_location_details")
    @ApiModelProperty(value = "存放具体位置")
    private String folderLocationDetails;
    /**
     * Tag id and barcode are plain strings. Nothing in this class checks their format or that they
     * are unique.
     */
    @Column(name = "tid")
    @ApiModelProperty(value = "电子标签tid")
    private String tid;
    @Column(name = "barcode")
    @ApiModelProperty(value = "条码号")
    private String barcode;
    /**
     * The deletion time and the deleting person are ordinary columns. Setting them changes nothing
     * else in the entity, such as status, so any code that treats a record as deleted must decide
     * that from these values itself.
     */
    @Column(name = "is_delete_time")
    @ApiModelProperty(value = "删除时间")
    private Timestamp isDeleteTime;
    @Column(name = "is_delete_man")
    @ApiModelProperty(value = "删除人")
    private String isDeleteMan;
    /**
     * Usage, general and content states are bare Integer codes with no constants or checks in this
     * class. Any integer, or null, can be stored.
     */
    @Column(name = "borrow_type")
    @ApiModelProperty(value = "利用状态")
    private Integer borrowType;
    @Column(name = "status")
    @ApiModelProperty(value = "状态")
    private Integer status;
    @Column(name = "content_no")
    @ApiModelProperty(value = "状态")
    private Integer contentNo;
    @Column(name = "become_document_time")
    @ApiModelProperty(value = "归档时间")
    private Timestamp becomeDocumentTime;
    @Column(name = "project_class")
    @ApiModelProperty(value = "项目分类及阶段")
    private String projectClass;
    /**
     * Flags are held as Integer rather than Boolean, so values beyond two states, and null, can
     * all be stored. Readers must choose how to treat anything other than the values they expect.
     */
    @Column(name = "is_fourcheck")
    @ApiModelProperty(value = "是否通过四性检测")
    private Integer isFourcheck;
    @Column(name = "is_entity")
    @ApiModelProperty(value = "是否有实体")
    private Integer isEntity;
    /**
     * The description lists 0 and 1 for this field and codes 1 to 7 for processStatus below. The
     * two are independent columns: setting processStatus to 3 leaves openState unchanged, and the
     * reverse is also true.
     */
    @Column(name = "open_state")
    @ApiModelProperty(value = "开放状态 0.未开放 1.已开放")
    private Integer openState;
    @Column(name = "process_status")
    @ApiModelProperty(value = "流程状态 1.空闲 2.退回 3.开放 4.销毁 5.利用 6.内部移交 7.外部移交")
    private Integer processStatus;
    /**
     * 所属全宗
     */
    @Column(name = "fonds_affiliation")
    @ApiModelProperty(value = "所属全宗")
    private String fondsAffiliation;
    /**
     * 档案门类代码
     */
    @Column(name = "archival_category_code")
    @ApiModelProperty(value = "档案门类代码")
    private String archivalCategoryCode;

    /**
     * Each getter returns its field directly. Because the provider uses field access here, adding
     * logic to a getter changes what callers see but not what JPA stores or loads.
     */
    public String getArchivesId() {
        return archivesId;
    }

    public Integer getCollectFormal() {
        return collectFormal;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocType() {
        return docType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getSecurityClass() {
        return securityClass;
    }

    public String getSecrecyPeriod() {
        return secrecyPeriod;
    }

    public String getEmergencyDegree() {
        return emergencyDegree;
    }

    public String getDocDepartment() {
        return docDepartment;
    }

    public String getDocNo() {
        return docNo;
    }

    public String getSigner() {
        return signer;
    }

    public String getMaintitle() {
        return maintitle;
    }

    public String getMainDepartment() {
        return mainDepartment;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getSignatureDepartment() {
        return signatureDepartment;
    }

    /**
     * Returns the stored Timestamp itself, not a copy. java.sql.Timestamp is mutable, so calling
     * setTime or setNanos on the result changes this entity's state. The same applies to the other
     * Timestamp getters.
     */
    public Timestamp getCreatedDate() {
        return createdDate;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getCopyDepartment() {
        return copyDepartment;
    }

    public String getPrintingDepartment() {
        return printingDepartment;
    }

    public Timestamp getPrintingDate() {
        return printingDate;
    }

    public String getReleaseLevel() {
        return releaseLevel;
    }

    public String getArchiveNo() {
        return archiveNo;
    }

    /**
     * May return null when no year was set. An int assignment unboxes it and throws in that case.
     */
    public Integer getArchiveYear() {
        return archiveYear;
    }

    public String getOrganOrFunction() {
        return organOrFunction;
    }

    public String getRetention() {
        return retention;
    }

    public String getItemNo() {
        return itemNo;
    }

    public String getFileId() {
        return fileId;
    }

    public String getSoftwareEnvironment() {
        return softwareEnvironment;
    }

    public String getHardwareEnvironment() {
        return hardwareEnvironment;
    }

    public String getDisposalType() {
        return disposalType;
    }

    public String getDisposalActor() {
        return disposalActor;
    }

    public String getDisposalDepartment() {
        return disposalDepartment;
    }

    public Timestamp getDisposalDate() {
        return disposalDate;
    }

    public String getDisposalResult() {
        return disposalResult;
    }

    public String getFondsNo() {
        return fondsNo;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public String getRecordNo() {
        return recordNo;
    }

    public String getArchiveCtgNo() {
        return archiveCtgNo;
    }

    public String getMicrofilm() {
        return microfilm;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getMediumType() {
        return mediumType;
    }

    public String getMediumQty() {
        return mediumQty;
    }

    public String getMediumUnit() {
        return mediumUnit;
    }

    public String getMediumSpecs() {
        return mediumSpecs;
    }

    public Integer getDocQty() {
        return docQty;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryPid() {
        return categoryPid;
    }

    public String getCategoryLevel() {
        return categoryLevel;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * Returns whatever count was last set, which may be null. It is not computed from related
     * rows.
     */
    public Integer getChild() {
        return child;
    }

    public String getCaseNo() {
        return caseNo;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getFolderLocation() {
        return folderLocation;
    }

    public String getFolderLocationDetails() {
        return folderLocationDetails;
    }

    public String getTid() {
        return tid;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * A null result only means no deletion time is stored on this object. The class attaches no
     * further meaning to it.
     */
    public Timestamp getIsDeleteTime() {
        return isDeleteTime;
    }

    public String getIsDeleteMan() {
        return isDeleteMan;
    }

    public Integer getBorrowType() {
        return borrowType;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getContentNo() {
        return contentNo;
    }

    public Timestamp getBecomeDocumentTime() {
        return becomeDocumentTime;
    }

    public String getProjectClass() {
        return projectClass;
    }

    public Integer getIsFourcheck() {
        return isFourcheck;
    }

    public Integer getIsEntity() {
        return isEntity;
    }

    public Integer getOpenState() {
        return openState;
    }

    public Integer getProcessStatus() {
        return processStatus;
    }

    public String getFondsAffiliation() {
        return fondsAffiliation;
    }

    public String getArchivalCategoryCode() {
        return archivalCategoryCode;
    }

    /**
     * Assign this before the entity is first persisted, because the value becomes the row's key in
     * archives_summary. Each setter stores its argument as given, including null, with no trimming
     * or checks.
     */
    public void setArchivesId(final String archivesId) {
        this.archivesId = archivesId;
    }

    /**
     * Accepts any Integer. A value such as 3 is stored even though the description lists only 1
     * and 2.
     */
    public void setCollectFormal(final Integer collectFormal) {
        this.collectFormal = collectFormal;
    }

    public void setDocId(final String docId) {
        this.docId = docId;
    }

    public void setDocType(final String docType) {
        this.docType = docType;
    }

    public void setSerialNo(final String serialNo) {
        this.serialNo = serialNo;
    }

    public void setSecurityClass(final String securityClass) {
        this.securityClass = securityClass;
    }

    public void setSecrecyPeriod(final String secrecyPeriod) {
        this.secrecyPeriod = secrecyPeriod;
    }

    public void setEmergencyDegree(final String emergencyDegree) {
        this.emergencyDegree = emergencyDegree;
    }

    public void setDocDepartment(final String docDepartment) {
        this.docDepartment = docDepartment;
    }

    public void setDocNo(final String docNo) {
        this.docNo = docNo;
    }

    public void setSigner(final String signer) {
        this.signer = signer;
    }

    public void setMaintitle(final String maintitle) {
        this.maintitle = maintitle;
    }

    public void setMainDepartment(final String mainDepartment) {
        this.mainDepartment = mainDepartment;
    }

    public void setAttachment(final String attachment) {
        this.attachment = attachment;
    }

    public void setSignatureDepartment(final String signatureDepartment) {
        this.signatureDepartment = signatureDepartment;
    }

    /**
     * Stores the caller's Timestamp reference, not a copy. If the caller later mutates that
     * object, this entity's value changes too. The same holds for every Timestamp setter here.
     */
    public void setCreatedDate(final Timestamp createdDate) {
        this.createdDate = createdDate;
    }

    public void setAnnotation(final String annotation) {
        this.annotation = annotation;
    }

    public void setCopyDepartment(final String copyDepartment) {
        this.copyDepartment = copyDepartment;
    }

    public void setPrintingDepartment(final String printingDepartment) {
        this.printingDepartment = printingDepartment;
    }

    public void setPrintingDate(final Timestamp printingDate) {
        this.printingDate = printingDate;
    }

    public void setReleaseLevel(final String releaseLevel) {
        this.releaseLevel = releaseLevel;
    }

    public void setArchiveNo(final String archiveNo) {
        this.archiveNo = archiveNo;
    }

    /**
     * Null clears the year. Any integer is accepted, including zero or negative values.
     */
    public void setArchiveYear(final Integer archiveYear) {
        this.archiveYear = archiveYear;
    }

    public void setOrganOrFunction(final String organOrFunction) {
        this.organOrFunction = organOrFunction;
    }

    public void setRetention(final String retention) {
        this.retention = retention;
    }

    public void setItemNo(final String itemNo) {
        this.itemNo = itemNo;
    }

    public void setFileId(final String fileId) {
        this.fileId = fileId;
    }

    public void setSoftwareEnvironment(final String softwareEnvironment) {
        this.softwareEnvironment = softwareEnvironment;
    }

    public void setHardwareEnvironment(final String hardwareEnvironment) {
        this.hardwareEnvironment = hardwareEnvironment;
    }

    public void setDisposalType(final String disposalType) {
        this.disposalType = disposalType;
    }

    public void setDisposalActor(final String disposalActor) {
        this.disposalActor = disposalActor;
    }

    public void setDisposalDepartment(final String disposalDepartment) {
        this.disposalDepartment = disposalDepartment;
    }

    public void setDisposalDate(final Timestamp disposalDate) {
        this.disposalDate = disposalDate;
    }

    public void setDisposalResult(final String disposalResult) {
        this.disposalResult = disposalResult;
    }

    public void setFondsNo(final String fondsNo) {
        this.fondsNo = fondsNo;
    }

    public void setProjectNo(final String projectNo) {
        this.projectNo = projectNo;
    }

    public void setRecordNo(final String recordNo) {
        this.recordNo = recordNo;
    }

    public void setArchiveCtgNo(final String archiveCtgNo) {
        this.archiveCtgNo = archiveCtgNo;
    }

    public void setMicrofilm(final String microfilm) {
        this.microfilm = microfilm;
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    public void setMediumType(final String mediumType) {
        this.mediumType = mediumType;
    }

    /**
     * Takes any string, for example "12" or "twelve". No numeric parsing or range check happens
     * here.
     */
    public void setMediumQty(final String mediumQty) {
        this.mediumQty = mediumQty;
    }

    public void setMediumUnit(final String mediumUnit) {
        this.mediumUnit = mediumUnit;
    }

    public void setMediumSpecs(final String mediumSpecs) {
        this.mediumSpecs = mediumSpecs;
    }

    public void setDocQty(final Integer docQty) {
        this.docQty = docQty;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryPid(final String categoryPid) {
        this.categoryPid = categoryPid;
    }

    public void setCategoryLevel(final String categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    public void setRoomId(final String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(final String roomName) {
        this.roomName = roomName;
    }

    /**
     * Setting this does not touch the parentId of any other record. Keeping the count in step with
     * actual children is left to the calling code.
     */
    public void setChild(final Integer child) {
        this.child = child;
    }

    public void setCaseNo(final String caseNo) {
        this.caseNo = caseNo;
    }

    public void setCaseName(final String caseName) {
        this.caseName = caseName;
    }

    public void setFolderLocation(final String folderLocation) {
        this.folderLocation = folderLocation;
    }

    public void setFolderLocationDetails(final String folderLocationDetails) {
        this.folderLocationDetails = folderLocationDetails;
    }

    /**
     * Stores the tag id as given. Two entities can hold the same value because this class adds no
     * uniqueness rule.
     */
    public void setTid(final String tid) {
        this.tid = tid;
    }

    public void setBarcode(final String barcode) {
        this.barcode = barcode;
    }

    /**
     * Only records the time. It does not set isDeleteMan, status or processStatus, so callers must
     * update those themselves if they need to change with it.
     */
    public void setIsDeleteTime(final Timestamp isDeleteTime) {
        this.isDeleteTime = isDeleteTime;
    }

    public void setIsDeleteMan(final String isDeleteMan) {
        this.isDeleteMan = isDeleteMan;
    }

    public void setBorrowType(final Integer borrowType) {
        this.borrowType = borrowType;
    }

    /**
     * Replaces the status code with the given value, and nothing else changes. No transition rules
     * are checked between the old value and the new one.
     */
    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setContentNo(final Integer contentNo) {
        this.contentNo = contentNo;
    }

    public void setBecomeDocumentTime(final Timestamp becomeDocumentTime) {
        this.becomeDocumentTime = becomeDocumentTime;
    }

    public void setProjectClass(final String projectClass) {
        this.projectClass = projectClass;
    }

    public void setIsFourcheck(final Integer isFourcheck) {
        this.isFourcheck = isFourcheck;
    }

    public void setIsEntity(final Integer isEntity) {
        this.isEntity = isEntity;
    }

    /**
     * Any Integer is accepted, including values outside 0 and 1, and null.
     */
    public void setOpenState(final Integer openState) {
        this.openState = openState;
    }

    /**
     * Stores the code without checking it against the 1–7 list in the description, and without
     * changing openState or borrowType.
     */
    public void setProcessStatus(final Integer processStatus) {
        this.processStatus = processStatus;
    }

    public void setFondsAffiliation(final String fondsAffiliation) {
        this.fondsAffiliation = fondsAffiliation;
    }

    /**
     * The category code is stored on its own. It is not checked against categoryId or
     * categoryName, so callers must set all three together if they need to stay consistent.
     */
    public void setArchivalCategoryCode(final String archivalCategoryCode) {
        this.archivalCategoryCode = archivalCategoryCode;
    }
}
