/*
 * Maps rows of archives_summary_file_mark, each attaching a title string to a file id, on top of
 * whatever mapping BaseEntity declares.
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
 * 数字文件摘要标记对象
 */
@Entity
@Table(name = "archives_summary_file_mark")
public class ArchivesSummaryFileMark extends BaseEntity implements Serializable {

    /**
     * With IDENTITY the database generates the id on insert, so on a new object it stays null
     * until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * This is a plain string rather than an association, so nothing in this mapping checks that
     * the file exists or stops several marks from sharing one file id.
     */
    @Column(name = "file_id")
    @ApiModelProperty("档案id")
    private String fileId;

    @Column(name = "title")
    @ApiModelProperty("标记")
    private String title;


    public Integer getId() {
        return id;
    }

    public String getFileId() {
        return fileId;
    }

    public String getTitle() {
        return title;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
