/*
 * Maps one row of external_reception_details, a line item under an external_reception record that
 * carries an archive number, a title and a reason. Unlike the other entities here it does not
 * extend BaseEntity, so it has only the columns declared below.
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
 * 对外接受详情表
 */
@Entity
@Table(name = "external_reception_details")
public class ExternalReceptionDetails implements Serializable{

    /**
     * Generated by the uuid strategy when the row is saved, the same way as the parent record's
     * key.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    //主表id
    @Column(name = "parents_id")
    @ApiModelProperty(value = "主表id")
    private String parentsId;

    //档号
    @Column(name = "archives_no")
    @ApiModelProperty(value = "档号")
    private String archivesNo;

    //题名
    @Column(name = "maintitle")
    @ApiModelProperty(value = "题名")
    private String maintitle;

    //理由
    @Column(name = "reason")
    @ApiModelProperty(value = "理由")
    private String reason;

    public String getId() {
        return id;
    }

    public String getParentsId() {
        return parentsId;
    }

    public String getArchivesNo() {
        return archivesNo;
    }

    public String getMaintitle() {
        return maintitle;
    }

    public String getReason() {
        return reason;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Holds the parent's id as a plain string column, not as a JPA association. JPA therefore
     * neither checks that the parent exists nor deletes these rows along with it.
     */
    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    public void setArchivesNo(String archivesNo) {
        this.archivesNo = archivesNo;
    }

    public void setMaintitle(String maintitle) {
        this.maintitle = maintitle;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
