/*
 * Describes moving several archive records from one category to a target category or target
 * record, with a flag for whether the source entries are kept. Source and target are each given as
 * a category id and level pair. The bean only stores them and does not check that source and
 * target fit together.
 */
package com.dorvonia.modules.archives.service.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class ArchivesMoveDTO {

    /**
     * A primitive boolean, so a request that omits it yields false; the accessors isReserve and
     * setReserve expose it under the bean property name reserve.
     */
    @ApiModelProperty("是否保留原条目")
    private boolean isReserve;

    @ApiModelProperty("门类id")
    private String categoryId;

    @ApiModelProperty("门类级别")
    private Integer categoryLevel;

    @ApiModelProperty("档案id")
    private List<String> archivesIds;

    @ApiModelProperty("移动到的门类id")
    private String toCategoryId;

    @ApiModelProperty("移动到的门类级别")
    private Integer toCategoryLevel;

    /**
     * A single target id, unlike the list of source ids held in archivesIds.
     */
    @ApiModelProperty("移动到的档案id")
    private String toArchivesId;

    public boolean isReserve() {
        return isReserve;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Integer getCategoryLevel() {
        return categoryLevel;
    }

    public List<String> getArchivesIds() {
        return archivesIds;
    }

    public String getToCategoryId() {
        return toCategoryId;
    }

    public Integer getToCategoryLevel() {
        return toCategoryLevel;
    }

    public String getToArchivesId() {
        return toArchivesId;
    }

    public void setReserve(boolean reserve) {
        isReserve = reserve;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryLevel(Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public void setArchivesIds(List<String> archivesIds) {
        this.archivesIds = archivesIds;
    }

    public void setToCategoryId(String toCategoryId) {
        this.toCategoryId = toCategoryId;
    }

    public void setToCategoryLevel(Integer toCategoryLevel) {
        this.toCategoryLevel = toCategoryLevel;
    }

    public void setToArchivesId(String toArchivesId) {
        this.toArchivesId = toArchivesId;
    }
}
