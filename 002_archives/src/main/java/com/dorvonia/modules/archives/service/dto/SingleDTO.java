/*
 * Carries the fields for single-record operations on an archive entry: category id and level, the
 * record and parent ids, an entity flag, a list of ids for deletion, the deleting user, file-table
 * JSON, the fonds, the repository type and an AI-assisted entry id. Every field has a fastjson
 * @JSONField name and a Jackson @JsonProperty name equal to the field name, so both serializers
 * read and write the same keys. Each setter repeats the Jackson name for binding on input.
 */
package com.dorvonia.modules.archives.service.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class SingleDTO {
    /**
     * 档案门类id
     */
    @JSONField(name = "categoryId")
    @JsonProperty("categoryId")
    @ApiModelProperty("档案门类id")
    private String categoryId;

    /**
     * 档案级别
     */
    @JSONField(name = "categoryLevel")
    @JsonProperty("categoryLevel")
    @ApiModelProperty("档案级别")
    private Integer categoryLevel;

    /**
     * 档案id
     */
    @JSONField(name = "archivesId")
    @JsonProperty("archivesId")
    @ApiModelProperty("档案id")
    private String archivesId;

    /**
     * 档案父id
     */
    @JSONField(name = "parentsId")
    @JsonProperty("parentsId")
    @ApiModelProperty("档案父id")
    private String parentsId;

    /**
     * 是否有实体
     */
    @JSONField(name = "isEntity")
    @JsonProperty("isEntity")
    @ApiModelProperty("是否有实体")
    private Integer isEntity;

    /**
     * 档案id集合 删除用
     */
    @JSONField(name = "archivesIds")
    @JsonProperty("archivesIds")
    @ApiModelProperty("档案id集合 删除用")
    private List<String> archivesIds;

    /**
     * 删除人 前端不用管
     */
    @JSONField(name = "delMan")
    @JsonProperty("delMan")
    @ApiModelProperty("删除人 前端不用管")
    private String delMan;

    /**
     * The file-table data arrives as raw JSON text in a String. This class does not parse or
     * validate it.
     */
    @JSONField(name = "jsonString")
    @JsonProperty("jsonString")
    @ApiModelProperty("文件表json")
    private String jsonString;

    /**
     * 所属全宗
     */
    @JSONField(name = "fondsAffiliation")
    @JsonProperty("fondsAffiliation")
    @ApiModelProperty("所属全宗")
    private String fondsAffiliation;

    /**
     * 库类型
     */
    @JSONField(name = "collectFormal")
    @JsonProperty("collectFormal")
    @ApiModelProperty("库类型")
    private Integer collectFormal;

    /**
     * ai辅助著录档案id
     */
    @JSONField(name = "assistEnterId")
    @JsonProperty("assistEnterId")
    @ApiModelProperty("AI辅助著录id")
    private String assistEnterId;

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * The category level is a boxed Integer, so a request without it leaves null rather than zero.
     */
    public Integer getCategoryLevel() {
        return categoryLevel;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getParentsId() {
        return parentsId;
    }

    /**
     * The entity flag is an Integer, not a boolean, so it can be null or any number. The getter
     * name getIsEntity keeps Jackson's key as isEntity.
     */
    public Integer getIsEntity() {
        return isEntity;
    }

    /**
     * Returns the stored list object itself, so callers can change this DTO's id list through it.
     */
    public List<String> getArchivesIds() {
        return archivesIds;
    }

    public String getDelMan() {
        return delMan;
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getFondsAffiliation() {
        return fondsAffiliation;
    }

    /**
     * The repository type is also a boxed Integer with no range check, and it is null when not
     * sent.
     */
    public Integer getCollectFormal() {
        return collectFormal;
    }

    public String getAssistEnterId() {
        return assistEnterId;
    }

    @JsonProperty("categoryId")
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @JsonProperty("categoryLevel")
    public void setCategoryLevel(Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    @JsonProperty("archivesId")
    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    @JsonProperty("parentsId")
    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    @JsonProperty("isEntity")
    public void setIsEntity(Integer isEntity) {
        this.isEntity = isEntity;
    }

    @JsonProperty("archivesIds")
    public void setArchivesIds(List<String> archivesIds) {
        this.archivesIds = archivesIds;
    }

    @JsonProperty("delMan")
    public void setDelMan(String delMan) {
        this.delMan = delMan;
    }

    @JsonProperty("jsonString")
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    @JsonProperty("fondsAffiliation")
    public void setFondsAffiliation(String fondsAffiliation) {
        this.fondsAffiliation = fondsAffiliation;
    }

    @JsonProperty("collectFormal")
    public void setCollectFormal(Integer collectFormal) {
        this.collectFormal = collectFormal;
    }

    @JsonProperty("assistEnterId")
    public void setAssistEnterId(String assistEnterId) {
        this.assistEnterId = assistEnterId;
    }
}
