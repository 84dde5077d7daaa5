/*
 * Maps archives_tag_log rows, one per recorded tag operation, storing the tag id, the operation
 * kind, the binding kind and a title. The database generates the row id, and the other fields are
 * set freely through setters.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 档案标签日志对象
 */
@Entity
@Table(name = "archives_tag_log")
public class ArchivesTagLog extends BaseEntity implements Serializable {


    /**
     * IDENTITY means the id exists only after the insert, so it is null on a log entry that has
     * not been saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Only this string links the entry to a tag, and nothing in this mapping ties it to an
     * ArchivesTag row.
     */
    @Column(name = "tid")
    @ApiModelProperty("标签id")
    private String tid;

    @Column(name = "oper_type")
    @ApiModelProperty("操作类型 1.绑定 2.解绑")
    private Integer operType;

    /**
     * This uses the same numbering as isType in ArchivesTag, but nothing checks that the two
     * agree.
     */
    @Column(name = "binding_type")
    @ApiModelProperty("绑定类别 1.档案 2.档案盒 3.层架位")
    private Integer bindingType;

    /**
     * The title is stored on the log row itself, so it keeps the value it was given even if the
     * tag's title changes later.
     */
    @Column(name = "title")
    @ApiModelProperty("标签标题")
    private String title;

    public Integer getId() {
        return id;
    }

    public String getTid() {
        return tid;
    }

    public Integer getOperType() {
        return operType;
    }

    public Integer getBindingType() {
        return bindingType;
    }

    public String getTitle() {
        return title;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setOperType(Integer operType) {
        this.operType = operType;
    }

    public void setBindingType(Integer bindingType) {
        this.bindingType = bindingType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
