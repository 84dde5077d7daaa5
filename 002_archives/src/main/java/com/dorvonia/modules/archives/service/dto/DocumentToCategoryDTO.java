/*
 * Maps one value from a document to a category field, with a flag for whether the field is
 * required. Both fastjson (JSONField) and Jackson (JsonProperty) annotations fix the JSON key
 * names, so the same keys are used whichever library reads or writes the object.
 */
package com.dorvonia.modules.archives.service.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

public class DocumentToCategoryDTO {

    @JSONField(name = "getType")
    @JsonProperty("getType")
    @ApiModelProperty("字段取值状态 1.字段值 2.默认值")
    private Integer getType;

    @JSONField(name = "documentValue")
    @JsonProperty("documentValue")
    private String documentValue;

    @JSONField(name = "categoryValue")
    @JsonProperty("categoryValue")
    private String categoryValue;

    /**
     * A primitive boolean, so a missing isRequired key leaves it false.
     */
    @JSONField(name = "isRequired")
    @JsonProperty("isRequired")
    private boolean isRequired;

    public Integer getGetType() {
        return getType;
    }

    public String getDocumentValue() {
        return documentValue;
    }

    public String getCategoryValue() {
        return categoryValue;
    }

    public boolean isRequired() {
        return isRequired;
    }

    @JsonProperty("getType")
    public void setGetType(Integer getType) {
        this.getType = getType;
    }

    @JsonProperty("documentValue")
    public void setDocumentValue(String documentValue) {
        this.documentValue = documentValue;
    }

    @JsonProperty("categoryValue")
    public void setCategoryValue(String categoryValue) {
        this.categoryValue = categoryValue;
    }

    /**
     * The annotation binds this setter to the key isRequired; without it, Jackson would derive the
     * name required from setRequired.
     */
    @JsonProperty("isRequired")
    public void setRequired(boolean required) {
        isRequired = required;
    }
}
