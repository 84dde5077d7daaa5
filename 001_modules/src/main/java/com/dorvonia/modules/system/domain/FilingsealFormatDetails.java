/*
 * Maps table filingseal_format_details. Each row places one field, by its code name and display
 * name, at a row position and column count within a filing format identified by filingId. The
 * format is referenced by a plain string rather than a mapped association, so nothing is joined or
 * loaded along with it.
 */
package com.dorvonia.modules.system.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Accessors are written out by hand here, with no Lombok, no BaseEntity and no Serializable.
 */
@Entity
@Table(name = "filingseal_format_details")
@SuppressWarnings("ALL")
public class FilingsealFormatDetails {
    /**
     ID
     */
    @Id
    @Column(name = "id")
    private String id;

    /**
     立卷格式id
     */
    @Column(name = "filing_id")
    private String filingId;

        /**
         行
         */
        @Column(name = "row")
        private Integer row;

    /**
     行内的列数
     */
    @Column(name = "line")
    private Integer line;

    /**
     字段名
     */
    @Column(name = "field_name")
    private String fieldName;

    /**
     字段中文名
     */
    @Column(name = "field_cn_name")
    private String fieldCnName;

    public String getId() {
        return id;
    }

    public String getFilingId() {
        return filingId;
    }

    public Integer getRow() {
        return row;
    }

    public Integer getLine() {
        return line;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldCnName() {
        return fieldCnName;
    }

    /**
     * Setters assign without checks. The id has no generator, so it must be set before the entity
     * is persisted.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setFilingId(String filingId) {
        this.filingId = filingId;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public void setLine(Integer line) {
        this.line = line;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldCnName(String fieldCnName) {
        this.fieldCnName = fieldCnName;
    }
}
