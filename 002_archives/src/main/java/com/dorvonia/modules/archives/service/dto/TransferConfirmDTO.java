/*
 * Carries an approval decision for a process: its id, the opinion text, a per-record result map
 * and an overall pass flag. The map has no JSON annotations, so its key comes from the
 * getMap/setMap names.
 */
package com.dorvonia.modules.archives.service.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

public class TransferConfirmDTO {

    @ApiModelProperty("流程id")
    @JSONField(name = "id")
    @JsonProperty("id")
    private String id;

    /**
     * 审批意见
     */
    @ApiModelProperty("审批意见")
    @JSONField(name = "opinion")
    @JsonProperty("opinion")
    private String opinion;

    /**
     * 利用审批  archivesId,1(同意)/2(不同意)
     */
    @ApiModelProperty("利用审批  archivesId,1(同意)/2(不同意)")
    private Map<String,Integer> map;

    /**
     * 是否通过
     */
    @ApiModelProperty("是否通过")
    @JSONField(name = "isPass")
    @JsonProperty("isPass")
    private boolean isPass;

    public String getId() {
        return id;
    }

    public String getOpinion() {
        return opinion;
    }

    public Map<String, Integer> getMap() {
        return map;
    }

    /**
     * The primitive boolean defaults to false, so a request without isPass reads as not passed.
     */
    public boolean isPass() {
        return isPass;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("opinion")
    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public void setMap(Map<String, Integer> map) {
        this.map = map;
    }

    @JsonProperty("isPass")
    public void setPass(boolean pass) {
        isPass = pass;
    }
}
