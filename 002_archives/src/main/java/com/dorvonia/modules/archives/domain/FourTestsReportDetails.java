/*
 * Maps one row of four_tests_report_details, the result of one detection item within a report. It
 * repeats the descriptive columns of four_tests (classes, code, project, objective, object and
 * basis) and adds a free-text detail and a result string. Each row is tied to its report through
 * reportId. There is no JPA association, so loading a report's items means querying by that
 * column.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 四性检测报告详情表
 */
@Entity
@Table(name = "four_tests_report_details")
public class FourTestsReportDetails extends BaseEntity implements Serializable {

    /**
     * Generated by the uuid strategy when the row is saved. The report's own key, by contrast, is
     * assigned by the caller.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //主表id
    @Column(name = "report_id")
    @ApiModelProperty(value = "主表id")
    private String reportId;

    //一级分类
    @Column(name = "primary_class_id")
    @ApiModelProperty(value = "一级分类")
    private String primaryClassId;

    //二级分类
    @Column(name = "secondary_class_id")
    @ApiModelProperty(value = "二级分类")
    private String secondaryClassId;

    //检测编号
    @Column(name = "detection_code")
    @ApiModelProperty(value = "检测编号")
    private String detectionCode;

    //检测项目
    @Column(name = "detection_project")
    @ApiModelProperty(value = "检测项目")
    private String detectionProject;

    //检测目的
    @Column(name = "detection_objective")
    @ApiModelProperty(value = "检测目的")
    private String detectionObjective;

    //检测对象
    @Column(name = "detection_object")
    @ApiModelProperty(value = "检测对象")
    private String detectionObject;

    //依据和方法
    @Column(name = "detection_according")
    @ApiModelProperty(value = "依据和方法")
    private String detectionAccording;

    //检测详情
    @Column(name = "check_details")
    @ApiModelProperty(value = "检测详情")
    private String checkDetails;

    //检测结果
    @Column(name = "check_result")
    @ApiModelProperty(value = "检测结果")
    private String checkResult;


    public String getId() {
        return id;
    }

    /**
     * A plain string holding the report's id. JPA does not check that the report exists, and it
     * does not remove these rows when the report is deleted.
     */
    public String getReportId() {
        return reportId;
    }

    public String getPrimaryClassId() {
        return primaryClassId;
    }

    public String getSecondaryClassId() {
        return secondaryClassId;
    }

    /**
     * Stored in its own column instead of being looked up from four_tests. Editing a detection
     * item afterwards therefore leaves results already written here unchanged.
     */
    public String getDetectionCode() {
        return detectionCode;
    }

    public String getDetectionProject() {
        return detectionProject;
    }

    public String getDetectionObjective() {
        return detectionObjective;
    }

    public String getDetectionObject() {
        return detectionObject;
    }

    public String getDetectionAccording() {
        return detectionAccording;
    }

    public String getCheckDetails() {
        return checkDetails;
    }

    /**
     * The result is free text, not a code. Any pass/fail test on it depends on the exact strings
     * that were written.
     */
    public String getCheckResult() {
        return checkResult;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setPrimaryClassId(String primaryClassId) {
        this.primaryClassId = primaryClassId;
    }

    public void setSecondaryClassId(String secondaryClassId) {
        this.secondaryClassId = secondaryClassId;
    }

    public void setDetectionCode(String detectionCode) {
        this.detectionCode = detectionCode;
    }

    public void setDetectionProject(String detectionProject) {
        this.detectionProject = detectionProject;
    }

    public void setDetectionObjective(String detectionObjective) {
        this.detectionObjective = detectionObjective;
    }

    public void setDetectionObject(String detectionObject) {
        this.detectionObject = detectionObject;
    }

    public void setDetectionAccording(String detectionAccording) {
        this.detectionAccording = detectionAccording;
    }

    public void setCheckDetails(String checkDetails) {
        this.checkDetails = checkDetails;
    }

    /**
     * Accepts null and any text with no length check here. A value longer than the database column
     * allows fails only when the database rejects it on flush.
     */
    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }
}
