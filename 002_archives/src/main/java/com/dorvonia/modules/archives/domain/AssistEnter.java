/*
 * Maps assist_enter rows, each describing one folder of files being processed: how many files it
 * holds, whether and when it was parsed, and whether and when archives were produced from it. The
 * two flag and time pairs are independent fields. Nothing here sets a time when its flag changes
 * or checks that handling comes after parsing.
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
 * 整理处理文件夹
 */
@Entity
@Table(name = "assist_enter")
public class AssistEnter extends BaseEntity implements Serializable {

    //文件夹编号
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //文件数量
    @Column(name = "file_num")
    @ApiModelProperty("文件数量")
    private Integer fileNum;

    //是否解析
    @Column(name = "is_analysis")
    @ApiModelProperty("是否解析")
    private Boolean isAnalysis;

    //解析时间
    @Column(name = "analysis_time")
    @ApiModelProperty("解析时间")
    private Timestamp analysisTime;

    //是否生成档案
    @Column(name = "is_handle")
    @ApiModelProperty("是否生成档案")
    private Boolean isHandle;

    //处理完成时间
    @Column(name = "handle_time")
    @ApiModelProperty("处理完成时间")
    private Timestamp handleTime;

    //备注
    @Column(name = "remark")
    @ApiModelProperty("文件数量")
    private String remark;

    /**
     * Hibernate's uuid generator fills this id when the entity is first persisted, so a new object
     * returns null here until it is saved.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns null when the count was never set, and nothing ties this number to the files
     * actually present.
     */
    public Integer getFileNum() {
        return fileNum;
    }

    /**
     * This is a Boolean wrapper, so it returns null for a row whose flag was never set; unboxing
     * that into a boolean throws NullPointerException.
     */
    public Boolean getIsAnalysis() {
        return isAnalysis;
    }

    /**
     * Returns the stored Timestamp object itself, not a copy.
     */
    public Timestamp getAnalysisTime() {
        return analysisTime;
    }

    public Boolean getIsHandle() {
        return isHandle;
    }

    public Timestamp getHandleTime() {
        return handleTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFileNum(Integer fileNum) {
        this.fileNum = fileNum;
    }

    /**
     * Writes only the flag; analysisTime is left untouched and has to be set separately.
     */
    public void setIsAnalysis(Boolean isAnalysis) {
        this.isAnalysis = isAnalysis;
    }

    public void setAnalysisTime(Timestamp analysisTime) {
        this.analysisTime = analysisTime;
    }

    /**
     * Setting this flag does not touch handleTime, so callers have to keep the flag and the time
     * in step themselves.
     */
    public void setIsHandle(Boolean isHandle) {
        this.isHandle = isHandle;
    }

    public void setHandleTime(Timestamp handleTime) {
        this.handleTime = handleTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
