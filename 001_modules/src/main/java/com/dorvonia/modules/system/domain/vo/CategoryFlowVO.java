/*
 * Flat view of a category-to-workflow binding plus its node set. Lombok @Data generates accessors,
 * equals and hashCode over all eight fields, including the set.
 */
package com.dorvonia.modules.system.domain.vo;

import com.dorvonia.modules.system.domain.CategoryFlowDetails;

import java.util.Set;

import lombok.Data;

/**
 * 门类绑定的工作流及其节点（属性同 CategoryFlow，由 BeanUtils.copyProperties 填充）
 */
@Data
public class CategoryFlowVO {
    private String id;
    private String categoryId;
    private String flowManageId;
    private String flowId;
    private String flowName;
    private String flowKey;
    private Integer status;
    private Set<CategoryFlowDetails> categoryFlowDetails;
}
