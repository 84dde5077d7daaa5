/*
 * Holds one workflow binding for an archive category: the category id, the flow ids, the flow name
 * and key, an on/off status and the detail rows under it. Its setters return void, so unlike
 * CategoryDTO it cannot be built by chaining.
 */
package com.dorvonia.modules.system.dto;

import java.util.List;

public class CategoryFlowDTO {
    /**
     * id
     */
    private String id;

    /**
     * 档案分类ID
     */
    private String categoryId;

    /**
     * 流程管理ID
     */
    private String flowManageId;

    /**
     * 流程ID
     */
    private String flowId;

    /**
     * 流程名称
     */
    private String flowName;

    /**
     * 流程标识
     */
    private String flowKey;

    /**
     * 状态（0：不启用；1：启用）
     */
    private Integer status;

    /**
     * Detail rows for this binding, each a CategoryFlowDetailsDTO carrying a post id; null until
     * set.
     */
    private List<CategoryFlowDetailsDTO> detailsDTOs;

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getFlowManageId() {
        return flowManageId;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getFlowName() {
        return flowName;
    }

    public String getFlowKey() {
        return flowKey;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<CategoryFlowDetailsDTO> getDetailsDTOs() {
        return detailsDTOs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setFlowManageId(String flowManageId) {
        this.flowManageId = flowManageId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public void setFlowKey(String flowKey) {
        this.flowKey = flowKey;
    }

    /**
     * Stores whatever Integer is given, including null; nothing here limits it to the 0 or 1 named
     * in the field comment.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setDetailsDTOs(List<CategoryFlowDetailsDTO> detailsDTOs) {
        this.detailsDTOs = detailsDTOs;
    }
}
