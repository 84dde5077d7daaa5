/*
 * Represents one topic result of a research project: its own id and title, the owning research id,
 * the operator, description text and a numeric status. The values are stored and returned
 * unchanged.
 */
package com.dorvonia.modules.archives.service.dto;

public class ResearchOnlineDTO {
    /**
     * 主题成果ID
     */
    private String id;

    /**
     * 主题成果名称
     */
    private String title;

    /**
     * 编研ID
     */
    private String researchId;

    /**
     * 操作人
     */
    private String operator;

    /**
     * 编研描述
     */
    private String context;

    /**
     * 编研状态
     */
    private Integer status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getResearchId() {
        return researchId;
    }

    public String getOperator() {
        return operator;
    }

    public String getContext() {
        return context;
    }

    /**
     * Status is a boxed Integer, so it is null when absent. Nothing here limits it to particular
     * codes.
     */
    public Integer getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setResearchId(String researchId) {
        this.researchId = researchId;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
