/*
 * JPA entity for archives_research, the header row of a compilation project. It holds a title, a
 * type and a fonds as plain strings, plus remarks and a start and end time. ArchivesResearchOnline
 * and ArchivesResearchPerson carry a research_id string column but no JPA association, so the link
 * depends on matching values only. Deleting a row here is not cascaded to them by JPA.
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
 * @Description: 档案编研主表
 */
@Entity
@Table(name = "archives_research")
public class ArchivesResearch extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid generator fills the id on persist with a 32-character hexadecimal string,
     * so callers leave it null for new rows.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ApiModelProperty("研究主题")
    @Column(name = "title")
    private String title;

    @ApiModelProperty("研究类型")
    @Column(name = "research_type")
    private String researchType;

    @ApiModelProperty("所属全宗")
    @Column(name = "fonds_affiliation")
    private String fondsAffiliation;

    @ApiModelProperty("备注")
    @Column(name = "remarks")
    private String remarks;

    /**
     * Both timestamps are nullable and independent; nothing enforces that startTime comes before
     * endTime.
     */
    @ApiModelProperty("开始时间")
    @Column(name = "start_time")
    private Timestamp startTime;

    @ApiModelProperty("结束时间")
    @Column(name = "end_time")
    private Timestamp endTime;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getResearchType() {
        return this.researchType;
    }

    public String getFondsAffiliation() {
        return this.fondsAffiliation;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public Timestamp getStartTime() {
        return this.startTime;
    }

    public Timestamp getEndTime() {
        return this.endTime;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setResearchType(final String researchType) {
        this.researchType = researchType;
    }

    public void setFondsAffiliation(final String fondsAffiliation) {
        this.fondsAffiliation = fondsAffiliation;
    }

    public void setRemarks(final String remarks) {
        this.remarks = remarks;
    }

    public void setStartTime(final Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final Timestamp endTime) {
        this.endTime = endTime;
    }
}
