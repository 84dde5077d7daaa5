/*
 * Groups the source archives of one research project under its research id and operator, with one
 * ResearchSourceDetailsDTO per source archive.
 */
package com.dorvonia.modules.archives.service.dto;

import java.util.List;

public class ResearchSourceDTO {
    /**
     * 所属研究id
     */
    private String researchId;

    /**
     * 操作人
     */
    private String operator;
    /**
     * 编研来源档案(详情)
     */
    private List<ResearchSourceDetailsDTO> details;

    public String getResearchId() {
        return researchId;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Returns the stored list itself, and it is null if the list was never set.
     */
    public List<ResearchSourceDetailsDTO> getDetails() {
        return details;
    }

    public void setResearchId(String researchId) {
        this.researchId = researchId;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setDetails(List<ResearchSourceDetailsDTO> details) {
        this.details = details;
    }
}
