/*
 * Bundles the nineteen values of one request into a mutable bean: three Integer codes, fourteen
 * strings, the selected record ids and a list of BecomeDocumentUtilizeDTO entries. No field is
 * initialised or validated, so anything the caller leaves out reads back as null. The class does
 * not interpret businessType or check which other fields come with it.
 */
package com.dorvonia.modules.archives.service.dto;

import java.util.List;

public class BecomeDocumentDTO {
    private String categoryId;
    private Integer categoryLevel;
    /**
     * A boxed Integer code with no range of values defined in this class, so null and any number
     * are accepted.
     */
    private Integer businessType;
    private String title;
    private String fondsNo;
    private String applicant;
    private String remarks;
    /**
     * An opaque string passed through unchanged.
     */
    private String instanceId;
    private String reason;
    /**
     * Kept alongside fondsNo; the bean does not require the two to differ or both to be present.
     */
    private String targetFondsNo;
    private String startPosition;
    private String targetPosition;
    private String borrowReason;
    /**
     * Times are held as plain strings, not parsed, so this class accepts any text and does not
     * enforce any order between giveStartTime and giveEndTime.
     */
    private String giveStartTime;
    private String giveEndTime;
    /**
     * Another boxed Integer, null when omitted and never defaulted to 0.
     */
    private Integer status;
    private String opinion;
    /**
     * A plain id list, separate from utilizeDTO, whose entries carry their own archivesId. Nothing
     * here keeps the two in step.
     */
    private List<String> archivesIds;
    /**
     * Each entry carries its own category id and level, so entries may name categories other than
     * the top-level categoryId.
     */
    private List<BecomeDocumentUtilizeDTO> utilizeDTO;

    public String getCategoryId() {
        return categoryId;
    }

    public Integer getCategoryLevel() {
        return categoryLevel;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public String getTitle() {
        return title;
    }

    public String getFondsNo() {
        return fondsNo;
    }

    public String getApplicant() {
        return applicant;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getReason() {
        return reason;
    }

    public String getTargetFondsNo() {
        return targetFondsNo;
    }

    public String getStartPosition() {
        return startPosition;
    }

    public String getTargetPosition() {
        return targetPosition;
    }

    public String getBorrowReason() {
        return borrowReason;
    }

    public String getGiveStartTime() {
        return giveStartTime;
    }

    public String getGiveEndTime() {
        return giveEndTime;
    }

    public Integer getStatus() {
        return status;
    }

    public String getOpinion() {
        return opinion;
    }

    public List<String> getArchivesIds() {
        return archivesIds;
    }

    public List<BecomeDocumentUtilizeDTO> getUtilizeDTO() {
        return utilizeDTO;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryLevel(Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public void setBusinessType(Integer businessType) {
        this.businessType = businessType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFondsNo(String fondsNo) {
        this.fondsNo = fondsNo;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTargetFondsNo(String targetFondsNo) {
        this.targetFondsNo = targetFondsNo;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public void setTargetPosition(String targetPosition) {
        this.targetPosition = targetPosition;
    }

    public void setBorrowReason(String borrowReason) {
        this.borrowReason = borrowReason;
    }

    public void setGiveStartTime(String giveStartTime) {
        this.giveStartTime = giveStartTime;
    }

    public void setGiveEndTime(String giveEndTime) {
        this.giveEndTime = giveEndTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public void setArchivesIds(List<String> archivesIds) {
        this.archivesIds = archivesIds;
    }

    public void setUtilizeDTO(List<BecomeDocumentUtilizeDTO> utilizeDTO) {
        this.utilizeDTO = utilizeDTO;
    }
}
