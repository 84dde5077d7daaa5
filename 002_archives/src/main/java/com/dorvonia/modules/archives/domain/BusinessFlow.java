/*
 * Maps business_flow rows, each one request that moves through a workflow. A row records the
 * business type, title, fonds numbers, applicant, reasons, source and target positions, a granted
 * time window, an export package path, a status, an approval opinion and a completion time. Three
 * string columns hold workflow identifiers as opaque text. Every field is filled independently
 * through setters, and the class checks neither status changes nor the order of times.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 业务流程对象
 */
@Entity
@Table(name = "business_flow")
public class BusinessFlow extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid generator fills this id when the flow is first persisted, so it is null
     * beforehand.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**
     * This integer code is not limited to a set of values anywhere in this class, and null is
     * allowed.
     */
    @Column(name = "business_type")
    @ApiModelProperty("业务类型")
    private Integer businessType;

    @Column(name = "title")
    @ApiModelProperty("标题")
    private String title;

    @Column(name = "fonds_no")
    @ApiModelProperty("全宗号")
    private String fondsNo;

    /**
     * The applicant is kept as a plain string rather than an association, so nothing here checks
     * that such a user exists.
     */
    @Column(name = "applicant")
    @ApiModelProperty("申请人")
    private String applicant;

    @Column(name = "remarks")
    @ApiModelProperty("备注")
    private String remarks;

    /**
     * These workflow identifiers are stored verbatim, and nothing in this entity keeps them in
     * step with the running workflow.
     */
    @Column(name = "proc_inst_id")
    @ApiModelProperty("流程实例id")
    private String procInstId;

    @Column(name = "flow_key")
    @ApiModelProperty("流程key")
    private String flowKey;

    @Column(name = "proc_def_id")
    @ApiModelProperty("流程定义id")
    private String procDefId;

    //申请理由
    @Column(name = "reason")
    @ApiModelProperty("申请理由")
    private String reason;

    /**
     * This is a separate column from fondsNo, and nothing requires the two to differ or to both be
     * set.
     */
    @Column(name = "target_fonds_no")
    @ApiModelProperty("目标全宗号")
    private String targetFondsNo;

    //开始位置
    @Column(name = "start_position")
    @ApiModelProperty("开始位置")
    private String startPosition;

    //目的位置
    @Column(name = "target_position")
    @ApiModelProperty("目的位置")
    private String targetPosition;

    //利用目的
    @Column(name = "borrow_reason")
    @ApiModelProperty("利用目的")
    private String borrowReason;

    //赋权开始时间
    @Column(name = "give_start_time")
    @ApiModelProperty("赋权开始时间")
    private Timestamp giveStartTime;

    //赋权结束时间
    @Column(name = "give_end_time")
    @ApiModelProperty("赋权结束时间")
    private Timestamp giveEndTime;

    //导出包路径
    @Column(name = "zip_path")
    @ApiModelProperty("离线移交导出包路径")
    private String zipPath;

    //状态 1.运行中 2.取消 3.完成
    @Column(name = "status")
    @ApiModelProperty("状态 1.运行中 2.取消 3.完成")
    private Integer status;

    //审批意见
    @Column(name = "opinion")
    @ApiModelProperty("审批意见")
    private String opinion;

    //流程完成时间
    @Column(name = "complete_time")
    @ApiModelProperty("完成时间")
    private Timestamp completeTime;

    public String getId() {
        return id;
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

    public String getProcInstId() {
        return procInstId;
    }

    public String getFlowKey() {
        return flowKey;
    }

    public String getProcDefId() {
        return procDefId;
    }

    public String getReason() {
        return reason;
    }

    public String getTargetFondsNo() {
        return targetFondsNo;
    }

    /**
     * Both positions are free text, and no check compares the start position with the target.
     */
    public String getStartPosition() {
        return startPosition;
    }

    public String getTargetPosition() {
        return targetPosition;
    }

    public String getBorrowReason() {
        return borrowReason;
    }

    /**
     * Both ends of the granted window are independent Timestamps that may be null, and nothing
     * here ensures the start comes before the end.
     */
    public Timestamp getGiveStartTime() {
        return giveStartTime;
    }

    public Timestamp getGiveEndTime() {
        return giveEndTime;
    }

    /**
     * Returns the stored path text; this class never checks that a package exists at that
     * location.
     */
    public String getZipPath() {
        return zipPath;
    }

    /**
     * Returns an Integer, which is null for a flow whose status was never set.
     */
    public Integer getStatus() {
        return status;
    }

    public String getOpinion() {
        return opinion;
    }

    /**
     * The completion time is independent of status, so a flow can hold status 3 with no completion
     * time, or the reverse.
     */
    public Timestamp getCompleteTime() {
        return completeTime;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public void setFlowKey(String flowKey) {
        this.flowKey = flowKey;
    }

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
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

    /**
     * Stores the caller's Timestamp object itself, so later changes to that object also change
     * this entity.
     */
    public void setGiveStartTime(Timestamp giveStartTime) {
        this.giveStartTime = giveStartTime;
    }

    public void setGiveEndTime(Timestamp giveEndTime) {
        this.giveEndTime = giveEndTime;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * Writes the value as given, with no check against the documented codes or against the current
     * status.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    /**
     * Setting the completion time does not change status, and setting status does not fill in this
     * time.
     */
    public void setCompleteTime(Timestamp completeTime) {
        this.completeTime = completeTime;
    }
}
