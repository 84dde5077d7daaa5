/*
 * Carries pre-archive record data between client and service: one id or a list of ids for
 * deletion, the pre-archive category id, edit JSON, electronic-original JSON, the deleting user
 * and the fonds. Each field pairs a fastjson @JSONField name with a matching Jackson @JsonProperty
 * name, so both libraries use the same JSON key.
 */
package com.dorvonia.modules.archives.service.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class ReDocumentDTO {
    /**
     * 档案id
     */
    @JSONField(name = "id")
    @JsonProperty("id")
    @ApiModelProperty("档案id")
    private String id;

    /**
     * 档案id集合，删除的时候用
     */
    @JSONField(name = "ids")
    @JsonProperty("ids")
    @ApiModelProperty("档案id集合，删除的时候用")
    private List<String> ids;

    /**
     * 预归档门类id
     */
    @JSONField(name = "documentId")
    @JsonProperty("documentId")
    @ApiModelProperty("预归档门类id")
    private String documentId;
    /**
     * 编辑json
     */
    @JSONField(name = "jsonString")
    @JsonProperty("jsonString")
    @ApiModelProperty("预归档编辑json")
    private String jsonString;

    /**
     * The Swagger text says callers need not fill this; the class itself accepts whatever value
     * arrives.
     */
    @JSONField(name = "delMan")
    @JsonProperty("delMan")
    @ApiModelProperty("删除人，不用管")
    private String delMan;

    /**
     * 电子原文json
     */
    @JSONField(name = "fileJsonString")
    @JsonProperty("fileJsonString")
    @ApiModelProperty("预归档电子原文json")
    private String fileJsonString;

    /**
     * 所属全宗
     */
    @JSONField(name = "fondsAffiliation")
    @JsonProperty("fondsAffiliation")
    @ApiModelProperty("所属全宗")
    private Integer fondsAffiliation;

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list object itself, so changes made through it alter this DTO's state.
     */
    public List<String> getIds() {
        return ids;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getDelMan() {
        return delMan;
    }

    public String getFileJsonString() {
        return fileJsonString;
    }

    /**
     * Unlike SingleDTO and MergeToFileDTO, which hold the fonds as a String, this DTO holds it as
     * a boxed Integer, so values passed between them need converting and may be null.
     */
    public Integer getFondsAffiliation() {
        return fondsAffiliation;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("ids")
    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    @JsonProperty("documentId")
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    @JsonProperty("jsonString")
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    @JsonProperty("delMan")
    public void setDelMan(String delMan) {
        this.delMan = delMan;
    }

    @JsonProperty("fileJsonString")
    public void setFileJsonString(String fileJsonString) {
        this.fileJsonString = fileJsonString;
    }

    @JsonProperty("fondsAffiliation")
    public void setFondsAffiliation(Integer fondsAffiliation) {
        this.fondsAffiliation = fondsAffiliation;
    }
}
