/*
 * JPA entity for the archives_case_log table, recording boxing and unboxing operations against a
 * box. Each row names the box by caseId and also keeps its own copy of the box's name, tid,
 * barcode and number. A log row can therefore be read without joining archives_case, and it keeps
 * those values even if the box row changes later.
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
@Table(name = "archives_case_log")
public class ArchivesCaseLog extends BaseEntity implements Serializable{

    /**
     * An Integer identity key is generated by the database on insert. It stays null until the row
     * is saved, unlike the UUID string ids on the other entities here.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "case_id")
    @ApiModelProperty(value = "盒id")
    private String caseId;

    /**
     * Documented codes are 1 for boxing and 2 for unboxing, and any other integer is stored
     * unchanged.
     */
    @Column(name = "operation_type")
    @ApiModelProperty(value = "操作类型 1.装盒 2.拆盒")
    private Integer operationType;

    /**
     * These columns repeat the matching ArchivesCase fields. Nothing in this class keeps them in
     * step with the box, so the caller must copy them when writing a log row.
     */
    @Column(name = "case_name")
    @ApiModelProperty(value = "盒名称")
    private String caseName;

    @Column(name = "tid")
    @ApiModelProperty(value = "标签id")
    private String tid;

    @Column(name = "barcode")
    @ApiModelProperty(value = "条形码")
    private String barcode;

    @Column(name = "case_code")
    @ApiModelProperty(value = "盒号")
    private String caseCode;

    public Integer getId() {
        return id;
    }

    public String getCaseId() {
        return caseId;
    }

    public Integer getOperationType() {
        return operationType;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getTid() {
        return tid;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setCaseId(final String caseId) {
        this.caseId = caseId;
    }

    public void setOperationType(final Integer operationType) {
        this.operationType = operationType;
    }

    public void setCaseName(final String caseName) {
        this.caseName = caseName;
    }

    public void setTid(final String tid) {
        this.tid = tid;
    }

    public void setBarcode(final String barcode) {
        this.barcode = barcode;
    }

    public void setCaseCode(final String caseCode) {
        this.caseCode = caseCode;
    }
}
