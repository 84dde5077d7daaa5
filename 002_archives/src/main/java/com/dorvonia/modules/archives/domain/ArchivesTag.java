/*
 * Maps archives_tag rows, each a tag keyed by its own tid and bound to one parent id whose kind is
 * given by isType, with eas holding an alarm flag. The class has only getters and setters and
 * validates none of these values.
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
 * 档案标签对象
 */
@Entity
@Table(name = "archives_tag")
public class ArchivesTag extends BaseEntity implements Serializable {


    /**
     * No generator is declared for tid, so the caller must assign it before the tag is saved.
     */
    @Id
    @Column(name = "tid")
    private String tid;

    /**
     * Which table this id refers to depends on isType, and nothing here detects a parent id that
     * does not match the declared type.
     */
    @Column(name = "parents_id")
    @ApiModelProperty("绑定id  档案id/盒id/层架位id")
    private String parentsId;

    @Column(name = "title")
    @ApiModelProperty("标签名称")
    private String title;

    /**
     * Because this is an Integer, null and values outside the documented codes can both be stored
     * without error.
     */
    @Column(name = "is_type")
    @ApiModelProperty("标签类别 1.档案标签 2.盒标签 3.层架位标签")
    private Integer isType;

    @Column(name = "eas")
    @ApiModelProperty("报警状态 1.报警 0.不报警")
    private Integer eas;

    public String getTid() {
        return tid;
    }

    public String getParentsId() {
        return parentsId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getIsType() {
        return isType;
    }

    public Integer getEas() {
        return eas;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsType(Integer isType) {
        this.isType = isType;
    }

    public void setEas(Integer eas) {
        this.eas = eas;
    }
}
