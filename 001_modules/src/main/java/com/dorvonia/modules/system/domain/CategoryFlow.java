/*
 * JPA entity for category_flow rows binding a category id to a workflow by flow id, name and key,
 * with a status and its set of per-task details. Details are persisted, removed and loaded
 * together with the flow through the cfId mapping.
 */
package com.dorvonia.modules.system.domain;

import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

/**
 * 门类流程
 */
@Getter
@Setter
@Entity
@Table(name = "category_flow")
public class CategoryFlow {

    /**
     * Filled by Hibernate's uuid generator on persist.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**
     * Plain string ids rather than associations, so no referenced rows are checked or loaded.
     */
    @Column(name = "category_id")
    @ApiModelProperty(value = "门类id")
    private String categoryId;

    @Column(name = "flow_manage_id")
    @ApiModelProperty(value = "流程管理")
    private String flowManageId;

    @Column(name = "flow_id")
    @ApiModelProperty(value = "流程id")
    private String flowId;

    @Column(name = "flow_name")
    @ApiModelProperty(value = "流程名称")
    private String flowName;

    @Column(name = "flow_key")
    @ApiModelProperty(value = "流程key")
    private String flowKey;

    @Column(name = "status")
    @ApiModelProperty(value = "状态")
    private Integer status;

    /**
     * The eager fetch means every CategoryFlow load also reads its details.
     */
    @OneToMany(mappedBy = "cfId", cascade = {CascadeType.PERSIST, CascadeType.REMOVE}, fetch = FetchType.EAGER)
    private Set<CategoryFlowDetails> categoryFlowDetails;
}
