/*
 * JPA entity for category_flow_details rows assigning a post id to one task of a category flow,
 * referenced by cfId.
 */
package com.dorvonia.modules.system.domain;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 门类流程明细
 */
@Getter
@Setter
@Entity
@Table(name = "category_flow_details")
public class CategoryFlowDetails {

    /**
     * The database assigns this integer key on insert, so it is null until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "cf_id")
    @ApiModelProperty(value = "门类流程id")
    private String cfId;

    @Column(name = "task_id")
    @ApiModelProperty(value = "任务id")
    private String taskId;

    @Column(name = "post_id")
    @ApiModelProperty(value = "岗位id")
    private Integer postId;
}
