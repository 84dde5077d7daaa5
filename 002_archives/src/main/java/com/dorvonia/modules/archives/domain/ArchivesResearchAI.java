/*
 * JPA entity for archives_research_ai, holding one compilation entry made of a type, a title and a
 * content text. All three are plain strings, and the entity has no association to any other
 * entity.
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
 * @Description: 智能编研
 */
@Entity
@Table(name = "archives_research_ai")
public class ArchivesResearchAI extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid generator fills the id on persist with a 32-character hexadecimal string;
     * callers leave it null for new rows.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ApiModelProperty("编研类别")
    @Column(name = "research_type")
    private String researchType;

    @ApiModelProperty("编研标题")
    @Column(name = "research_title")
    private String researchTitle;

    /**
     * Mapped as a plain String, with no length or large-object annotation declared. The maximum
     * content size therefore depends on the column definition in the database.
     */
    @ApiModelProperty("编研内容")
    @Column(name = "research_context")
    private String researchContext;

    public String getId() {
        return this.id;
    }

    public String getResearchType() {
        return this.researchType;
    }

    public String getResearchTitle() {
        return this.researchTitle;
    }

    public String getResearchContext() {
        return this.researchContext;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setResearchType(final String researchType) {
        this.researchType = researchType;
    }

    public void setResearchTitle(final String researchTitle) {
        this.researchTitle = researchTitle;
    }

    public void setResearchContext(final String researchContext) {
        this.researchContext = researchContext;
    }
}
