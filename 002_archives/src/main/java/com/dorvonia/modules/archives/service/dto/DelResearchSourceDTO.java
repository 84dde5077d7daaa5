/*
 * Names a set of ids and one research id, together with an operator, in a plain holder without
 * checks.
 */
package com.dorvonia.modules.archives.service.dto;

import java.util.List;

public class DelResearchSourceDTO {

    /**
     * A null or empty list is stored as is, since this class does not reject it.
     */
    private List<String> ids;

    private String researchId;

    private String operator;

    public List<String> getIds() {
        return ids;
    }

    public String getResearchId() {
        return researchId;
    }

    public String getOperator() {
        return operator;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setResearchId(String researchId) {
        this.researchId = researchId;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
