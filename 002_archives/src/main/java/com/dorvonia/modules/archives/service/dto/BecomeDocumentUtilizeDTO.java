/*
 * Pairs one archive record with its category and a utilize type, as an element of the list in
 * BecomeDocumentDTO. All four fields are plain values with no checks.
 */
package com.dorvonia.modules.archives.service.dto;

public class BecomeDocumentUtilizeDTO {
    private String categoryId;
    private Integer categoryLevel;
    private String archivesId;
    /**
     * Stored as a String rather than a number, so codes such as "1" and "01" stay distinct values.
     */
    private String utilizeType;

    public String getCategoryId() {
        return categoryId;
    }

    public Integer getCategoryLevel() {
        return categoryLevel;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getUtilizeType() {
        return utilizeType;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryLevel(Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setUtilizeType(String utilizeType) {
        this.utilizeType = utilizeType;
    }
}
