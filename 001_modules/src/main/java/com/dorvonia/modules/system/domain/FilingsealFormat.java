/*
 * JPA mapping of a format's assigned id and its display name.
 */
package com.dorvonia.modules.system.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 归档章格式（id = filingseal_format_details.filing_id = sys_category.filing_id）
 */
@Getter
@Setter
@Entity
@Table(name = "filingseal_format")
public class FilingsealFormat implements Serializable {

    /**
     * Assigned, not generated, so set it before saving a new row.
     */
    @Id
    @Column(name = "id")
    private String id;

    /**
     * Descriptive only; no uniqueness is declared on it.
     */
    @Column(name = "name")
    @ApiModelProperty(value = "格式名称")
    private String name;
}
