/*
 * Describes a batch edit of one field across several archive records of a category, holding the
 * text to replace and the new text. The class only carries these values. Which kind of edit
 * updateType selects is decided by the code that reads it.
 */
package com.dorvonia.modules.archives.service.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class BatchUpdateDTO {

    @ApiModelProperty("修改字段")
    private String updateField;

    /**
     * A boxed Integer with no range check here, so any number, or null, can arrive.
     */
    @ApiModelProperty("修改方式")
    private Integer updateType;

    /**
     * Stored separately from updateContext, and this class requires neither. An empty string stays
     * empty rather than becoming null.
     */
    @ApiModelProperty("被替代内容")
    private String oldContext;

    @ApiModelProperty("更新内容")
    private String updateContext;

    @ApiModelProperty("门类Id")
    private String categoryId;

    @ApiModelProperty("门类级别")
    private Integer categoryLevel;

    /**
     * The caller's list is held by reference, not copied.
     */
    @ApiModelProperty("需要修改的档案id")
    private List<String> archivesIds;

    public String getUpdateField() {
        return updateField;
    }

    public Integer getUpdateType() {
        return updateType;
    }

    public String getOldContext() {
        return oldContext;
    }

    public String getUpdateContext() {
        return updateContext;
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

    public void setUpdateField(String updateField) {
        this.updateField = updateField;
    }

    public void setUpdateType(Integer updateType) {
        this.updateType = updateType;
    }

    public void setOldContext(String oldContext) {
        this.oldContext = oldContext;
    }

    public void setUpdateContext(String updateContext) {
        this.updateContext = updateContext;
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
}
