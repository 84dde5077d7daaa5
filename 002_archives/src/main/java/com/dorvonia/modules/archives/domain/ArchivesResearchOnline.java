/*
 * JPA entity for archives_research_online, one document within a compilation project with a title,
 * text content and a status code. It refers to its project only through the research_id string.
 * ArchivesResearchOnlineFile refers to it the same way through online_id, so JPA keeps neither
 * link consistent.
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
 * @Description: 档案在线编研
 */
@Entity
@Table(name = "archives_research_online")
public class ArchivesResearchOnline extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid generator assigns the id on persist. This is the value that
     * ArchivesResearchOnlineFile rows hold in online_id.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    // 所属编研id
    @ApiModelProperty("编研id")
    @Column(name = "research_id")
    private String researchId;

    // 文档名称
    @ApiModelProperty("文档名称")
    @Column(name = "title")
    private String title;

    // 内容
    @ApiModelProperty("内容")
    @Column(name = "context")
    private String context;

    //状态
    @ApiModelProperty("状态 0.草稿 1.发布中")
    @Column(name = "status")
    private Integer status;

    public String getId() {
        return this.id;
    }

    public String getResearchId() {
        return this.researchId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContext() {
        return this.context;
    }

    /**
     * Per the API description, 0 is a draft and 1 is published. Null and other integers are stored
     * unchanged, since no check is declared.
     */
    public Integer getStatus() {
        return this.status;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setResearchId(final String researchId) {
        this.researchId = researchId;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setContext(final String context) {
        this.context = context;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }
}
