/*
 * Carries the parameters of an archive adjustment request to the service layer as a plain mutable
 * bean with no logic of its own. Every field starts null and changes only through its setter.
 * Nothing here validates the values or checks them against each other.
 */
package com.dorvonia.modules.archives.service.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class ArchivesAdjustDTO {

    @ApiModelProperty("门类id")
    private String categoryId;

    @ApiModelProperty("门类级别")
    private Integer categoryLevel;

    @ApiModelProperty("档案id")
    private List<String> archivesIds;

    /**
     * Stored independently of archivesIds, and nothing in this class checks that the two lists
     * have the same length.
     */
    @ApiModelProperty("顺序号")
    private List<Integer> sequences;

    /**
     * A single id held apart from the archivesIds list, so either may be set without the other.
     */
    @ApiModelProperty("档案id 合卷用")
    private String archivesId;

    @ApiModelProperty("更新类别")
    private Integer updateType;

    public String getCategoryId() {
        return categoryId;
    }

    public Integer getCategoryLevel() {
        return categoryLevel;
    }

    public List<String> getArchivesIds() {
        return archivesIds;
    }

    public List<Integer> getSequences() {
        return sequences;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public Integer getUpdateType() {
        return updateType;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryLevel(Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getArchivesIds.
     */
    public void setArchivesIds(List<String> archivesIds) {
        this.archivesIds = archivesIds;
    }

    public void setSequences(List<Integer> sequences) {
        this.sequences = sequences;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setUpdateType(Integer updateType) {
        this.updateType = updateType;
    }
}
