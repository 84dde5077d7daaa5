/*
 * JPA entity for table archives_research_source, where each row ties one research record to one
 * archive by their ids and keeps that archive's number and title alongside. Lombok generates its
 * getters and setters.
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

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "archives_research_source")
@Getter
@Setter
public class ArchivesResearchSource extends BaseEntity implements Serializable{
    /**
     * The primary key is a String that Hibernate's uuid generator fills in when the row is
     * persisted, so new instances leave it null.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ApiModelProperty(value = "编研id")
    @Column(name = "research_id")
    private String researchId;
   
    @ApiModelProperty(value = "档案id")
    @Column(name = "archives_id")
    private String archivesId;

    /**
     * The archive number and title are stored on this row as well, so a row can be listed without
     * loading the archive itself.
     */
    @ApiModelProperty(value = "档号")
    @Column(name = "archive_no")
    private String archiveNo;

    @ApiModelProperty(value = "题名")
    @Column(name = "maintitle")
    private String maintitle;
}
