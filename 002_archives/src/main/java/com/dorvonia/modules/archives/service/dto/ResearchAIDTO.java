/*
 * Holds a research item as four strings (id, type, title and context text) for passing research
 * content between layers.
 */
package com.dorvonia.modules.archives.service.dto;

public class ResearchAIDTO {
    /**
     * No field is checked or parsed here; each stays null until set.
     */
    private String id;
    private String researchType;
    private String researchTitle;
    private String researchContext;

    public String getId() {
        return id;
    }

    public String getResearchType() {
        return researchType;
    }

    public String getResearchTitle() {
        return researchTitle;
    }

    public String getResearchContext() {
        return researchContext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResearchType(String researchType) {
        this.researchType = researchType;
    }

    public void setResearchTitle(String researchTitle) {
        this.researchTitle = researchTitle;
    }

    public void setResearchContext(String researchContext) {
        this.researchContext = researchContext;
    }

}
