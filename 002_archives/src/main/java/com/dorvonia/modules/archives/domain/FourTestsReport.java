/*
 * Maps one row of four_tests_report, the summary of one detection run. It holds a report number,
 * the category and archive covered, a parent link, four Integer results for authenticity,
 * integrity, usability and safety, the time taken, and the total, pass and fail counts. Per-item
 * results live in four_tests_report_details rows whose reportId holds this id. Every field is a
 * boxed type read and written through plain accessors, so any unset value is null.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 四性检测报告表
 */
@Entity
@Table(name = "four_tests_report")
public class FourTestsReport extends BaseEntity implements Serializable {

    /**
     * No generator is declared, so the caller must set this key before persisting. Because the key
     * is chosen up front, it is known before the report row is saved and can be written into the
     * detail rows' reportId in the same step.
     */
    @Id
    @Column(name = "id")
    private String id;

    //报告编号
    @Column(name = "report_no")
    @ApiModelProperty(value = "报告编号")
    private String reportNo;

    //门类id
    @Column(name = "category_id")
    @ApiModelProperty(value = "门类id")
    private String categoryId;

    //门类级别
    @Column(name = "category_level")
    @ApiModelProperty(value = "门类级别")
    private Integer categoryLevel;

    //档案id
    @Column(name = "archives_id")
    @ApiModelProperty(value = "档案id")
    private String archivesId;

    //父id
    @Column(name = "parents_id")
    @ApiModelProperty(value = "父id")
    private String parentsId;

    //真实性
    @Column(name = "authenticity")
    @ApiModelProperty(value = "真实性")
    private Integer authenticity;

    //完整性
    @Column(name = "integrity")
    @ApiModelProperty(value = "完整性")
    private Integer integrity;

    //可用性
    @Column(name = "usability")
    @ApiModelProperty(value = "可用性")
    private Integer usability;

    //安全性
    @Column(name = "safety")
    @ApiModelProperty(value = "安全性")
    private Integer safety;

    //检测耗时
    @Column(name = "check_time")
    @ApiModelProperty(value = "检测耗时")
    private Long checkTime;

    //检测总数
    @Column(name = "check_num")
    @ApiModelProperty(value = "检测总数")
    private Integer checkNum;

    //通过数量
    @Column(name = "pass_num")
    @ApiModelProperty(value = "通过数量")
    private Integer passNum;

    //未通过数量
    @Column(name = "fail_num")
    @ApiModelProperty(value = "未通过数量")
    private Integer failNum;

    public String getId() {
        return id;
    }

    public String getReportNo() {
        return reportNo;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Integer getCategoryLevel() {
        return categoryLevel;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getParentsId() {
        return parentsId;
    }

    /**
     * The four result columns are plain Integers with no range enforced here. They hold whatever
     * codes the writing code stores.
     */
    public Integer getAuthenticity() {
        return authenticity;
    }

    public Integer getIntegrity() {
        return integrity;
    }

    public Integer getUsability() {
        return usability;
    }

    public Integer getSafety() {
        return safety;
    }

    /**
     * A Long, so it can hold values beyond the int range. This class does not fix the unit.
     */
    public Long getCheckTime() {
        return checkTime;
    }

    public Integer getCheckNum() {
        return checkNum;
    }

    public Integer getPassNum() {
        return passNum;
    }

    public Integer getFailNum() {
        return failNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryLevel(Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    public void setAuthenticity(Integer authenticity) {
        this.authenticity = authenticity;
    }

    public void setIntegrity(Integer integrity) {
        this.integrity = integrity;
    }

    public void setUsability(Integer usability) {
        this.usability = usability;
    }

    public void setSafety(Integer safety) {
        this.safety = safety;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }

    /**
     * The three counts are set separately, and none is derived from the others. For a run of 10
     * items with 8 passes, the caller sets 10, 8 and 2 itself, and nothing here checks that they
     * add up.
     */
    public void setCheckNum(Integer checkNum) {
        this.checkNum = checkNum;
    }

    public void setPassNum(Integer passNum) {
        this.passNum = passNum;
    }

    public void setFailNum(Integer failNum) {
        this.failNum = failNum;
    }
}
