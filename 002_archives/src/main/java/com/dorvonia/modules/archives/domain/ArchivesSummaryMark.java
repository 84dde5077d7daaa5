/*
 * Maps rows of archives_summary_mark, each pairing a title with an archive id, with the same shape
 * as the file-level mark apart from the table and link column.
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

@Entity
@Table(name = "archives_summary_mark")
public class ArchivesSummaryMark extends BaseEntity implements Serializable {

    /**
     * The database assigns this id on insert, so it is null on any entity that has not yet been
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * The column is archives_id, not the archive_id used by ArchivesSummaryFile, and it is held as
     * a plain string with no association or existence check.
     */
    @Column(name = "archives_id")
    @ApiModelProperty("档案id")
    private String archivesId;

    @Column(name = "title")
    @ApiModelProperty("标记")
    private String title;


    public Integer getId() {
        return id;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getTitle() {
        return title;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
