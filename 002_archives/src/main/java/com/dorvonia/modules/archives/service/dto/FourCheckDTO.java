/*
 * Identifies selected archive records of one category, together with an id and a collectFormal
 * code. The annotated fields have their JSON keys fixed for both fastjson and Jackson.
 * collectFormal has no annotation and falls back to default bean naming, which also gives the key
 * collectFormal.
 */
package com.dorvonia.modules.archives.service.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FourCheckDTO {

    @JSONField(name = "id")
    @JsonProperty("id")
    private String id;

    /**
     * 门类id
     */
    @JSONField(name = "categoryId")
    @JsonProperty("categoryId")
    private String categoryId;

    /**
     * 门类级别
     */
    @JSONField(name = "categoryLevel")
    @JsonProperty("categoryLevel")
    private Integer categoryLevel;

    /**
     * 档案id
     */
    @JSONField(name = "archivesIds")
    @JsonProperty("archivesIds")
    private List<String> archivesIds;

    /**
     * A boxed Integer, so an absent value is null rather than 0.
     */
    private Integer collectFormal;

    public String getId() {
        return id;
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

    public Integer getCollectFormal() {
        return collectFormal;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("categoryId")
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @JsonProperty("categoryLevel")
    public void setCategoryLevel(Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    /**
     * Stores the caller's list by reference, so later edits to it are visible through
     * getArchivesIds.
     */
    @JsonProperty("archivesIds")
    public void setArchivesIds(List<String> archivesIds) {
        this.archivesIds = archivesIds;
    }

    public void setCollectFormal(Integer collectFormal) {
        this.collectFormal = collectFormal;
    }
}
