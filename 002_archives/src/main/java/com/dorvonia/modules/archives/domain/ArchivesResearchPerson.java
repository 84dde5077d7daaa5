/*
 * JPA entity for archives_research_person, linking a user id to a compilation project through
 * research_id with a role code. Unlike the other research entities, it does not extend BaseEntity
 * and inherits nothing from it.
 */
package com.dorvonia.modules.archives.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * @Description: 编研人员信息表
 */
@Entity
@Table(name = "archives_research_person")
public class ArchivesResearchPerson implements Serializable {

    /**
     * Hibernate's uuid generator fills the id on persist; callers leave it null for new rows.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    // 所属编研id
    @ApiModelProperty("主表id")
    @Column(name = "research_id")
    private String researchId;

    // 人员id
    @ApiModelProperty("人员id")
    @Column(name = "user_id")
    private Integer userId;

    /**
     * Per the API description, 1 marks the chief editor and 2 a compilation member. No uniqueness
     * is declared, so one user may appear in several rows of the same project.
     */
    @ApiModelProperty("人员类别 1.主编人 2.编研人员")
    @Column(name = "user_type")
    private Integer userType;

    public String getId() {
        return this.id;
    }

    public String getResearchId() {
        return this.researchId;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public Integer getUserType() {
        return this.userType;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setResearchId(final String researchId) {
        this.researchId = researchId;
    }

    public void setUserId(final Integer userId) {
        this.userId = userId;
    }

    public void setUserType(final Integer userType) {
        this.userType = userType;
    }
}
