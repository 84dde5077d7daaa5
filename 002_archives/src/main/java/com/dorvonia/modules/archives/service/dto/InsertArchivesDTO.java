/*
 * Names a category, one parent record and a list of records to insert under it, as a plain bean
 * without checks.
 */
package com.dorvonia.modules.archives.service.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class InsertArchivesDTO {

    @ApiModelProperty("门类id")
    private String categoryId;

    @ApiModelProperty("案卷级档案")
    private String parentsId;

    /**
     * Held by reference; an empty list is kept as is and is not turned into null.
     */
    @ApiModelProperty("卷内级档案")
    private List<String> archivesIds;

    public String getCategoryId() {
        return categoryId;
    }

    public String getParentsId() {
        return parentsId;
    }

    public List<String> getArchivesIds() {
        return archivesIds;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    public void setArchivesIds(List<String> archivesIds) {
        this.archivesIds = archivesIds;
    }
}
