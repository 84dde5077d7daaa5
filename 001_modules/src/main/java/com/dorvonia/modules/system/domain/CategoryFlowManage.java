/*
 * Lookup entity pairing an assigned string id with a display name and a sort value.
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
 * 流程业务类型（id 为业务类型编码 '1'…'7'，category_flow.flow_manage_id 引用）
 */
@Getter
@Setter
@Entity
@Table(name = "category_flow_manage")
public class CategoryFlowManage implements Serializable {

    /**
     * No generator is declared, so ids are set by whoever inserts rows.
     */
    @Id
    @Column(name = "id")
    private String id;

    @Column(name = "name")
    @ApiModelProperty(value = "业务名称")
    private String name;

    /**
     * The property and the column keep this spelling, so derived queries and JPQL must use
     * "seqencing".
     */
    @Column(name = "seqencing")
    @ApiModelProperty(value = "排序")
    private Integer seqencing;
}
