/*
 * Maps one row of mount_file_log, which logs one digital-document mount run. It records the fonds
 * and category targeted, how files were mounted, how duplicates and names were matched, a details
 * text, and the total, success and fail counts. The class name differs from the table name, and
 * @Table sets the mapping.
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
 * 数字文档挂接记录表
 */
@Entity
@Table(name = "mount_file_log")
public class MountFile extends BaseEntity implements Serializable {

    /**
     * Filled by Hibernate's uuid generator when the log row is saved.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //全宗号
    @Column(name = "fonds_id")
    @ApiModelProperty(value = "全宗号")
    private Integer fondsId;

    //挂接方式 1.本地挂接 2.远程挂接 3.上传目录
    @Column(name = "mount_type")
    @ApiModelProperty(value = "挂接方式 1.本地挂接 2.远程挂接 3.上传目录")
    private Integer mountType;

    //所属门类
    @Column(name = "category_id")
    @ApiModelProperty(value = "所属门类")
    private String categoryId;

    //重复验证方式 1.跳过 2.覆盖 3.追加
    @Column(name = "check_repeat_type")
    @ApiModelProperty(value = "重复验证方式 1.跳过 2.覆盖 3.追加")
    private Integer checkRepeatType;

    //匹配模式 1.全部匹配 2.前部模糊 3.后缀模糊
    @Column(name = "matching_mode")
    @ApiModelProperty(value = "匹配模式 1.全部匹配 2.前部模糊 3.后缀模糊")
    private Integer matchingMode;

    //挂接详情
    @Column(name = "query_details")
    @ApiModelProperty(value = "挂接详情")
    private String queryDetails;

    //总数
    @Column(name = "total")
    @ApiModelProperty(value = "总数")
    private Integer total;

    //成功数量
    @Column(name = "success_num")
    @ApiModelProperty(value = "成功数量")
    private Integer successNum;

    //失败数量
    @Column(name = "fail_num")
    @ApiModelProperty(value = "失败数量")
    private Integer failNum;

    public String getId() {
        return id;
    }

    /**
     * Unlike the string category id, the fonds id is an Integer. It may be null, so unbox it with
     * care.
     */
    public Integer getFondsId() {
        return fondsId;
    }

    public Integer getMountType() {
        return mountType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Each of the three mode codes (mount type, repeat check and matching) takes the values 1 to 3
     * according to its comment. Any Integer or null is still accepted.
     */
    public Integer getCheckRepeatType() {
        return checkRepeatType;
    }

    public Integer getMatchingMode() {
        return matchingMode;
    }

    public String getQueryDetails() {
        return queryDetails;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getSuccessNum() {
        return successNum;
    }

    public Integer getFailNum() {
        return failNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFondsId(Integer fondsId) {
        this.fondsId = fondsId;
    }

    public void setMountType(Integer mountType) {
        this.mountType = mountType;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCheckRepeatType(Integer checkRepeatType) {
        this.checkRepeatType = checkRepeatType;
    }

    public void setMatchingMode(Integer matchingMode) {
        this.matchingMode = matchingMode;
    }

    public void setQueryDetails(String queryDetails) {
        this.queryDetails = queryDetails;
    }

    /**
     * total, successNum and failNum are set independently. If a run of 50 files has 47 successes
     * and 3 failures, the caller supplies all three values, and nothing here checks that they
     * agree.
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setSuccessNum(Integer successNum) {
        this.successNum = successNum;
    }

    public void setFailNum(Integer failNum) {
        this.failNum = failNum;
    }
}
