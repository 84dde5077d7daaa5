/*
 * JPA entity for the archives_case_cartoning table, where each row records that one archive is
 * placed in one box (ArchivesCase, by caseId). Each row also records the archive's category id and
 * a parent id. All links are plain string columns with no mapped relations, so callers must keep
 * them consistent with the referenced rows.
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
 * @Description : 档案装盒关联实体
 */
@Entity
@Table(name = "archives_case_cartoning")
public class ArchivesCaseCartoning extends BaseEntity implements Serializable{

    /**
     * Hibernate's "uuid" generator assigns the id on persist, unlike ArchivesCase, whose id must
     * be set by the caller.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ApiModelProperty(value = "档案id")
    @Column(name = "archives_id")
    private String archivesId;

    /**
     * Holds the ArchivesCase id as text. Nothing here stops one archive from having rows for
     * several boxes.
     */
    @ApiModelProperty(value = "盒id")
    @Column(name = "case_id")
    private String caseId;

    @ApiModelProperty(value = "门类id")
    @Column(name = "category_id")
    private String categoryId;

    /**
     * A separate column from categoryId, stored alongside it without any derivation in this class.
     */
    @ApiModelProperty(value = "父id")
    @Column(name = "parent_id")
    private String parentId;

    public String getId() {
        return id;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setArchivesId(final String archivesId) {
        this.archivesId = archivesId;
    }

    public void setCaseId(final String caseId) {
        this.caseId = caseId;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }
}
