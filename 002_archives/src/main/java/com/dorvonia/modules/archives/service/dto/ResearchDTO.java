/*
 * Describes a research project: id, title, type, two lists of responsible editors given as integer
 * ids, a start and end Timestamp, the fonds, the operator and remarks. Only id carries explicit
 * fastjson, Jackson and Swagger annotations. The other fields bind through their getter and setter
 * names, which match the field names.
 */
package com.dorvonia.modules.archives.service.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.sql.Timestamp;
import java.util.List;

public class ResearchDTO {
    /**
     * 编研ID
     */
    @JSONField(name = "id")
    @JsonProperty("id")
    @ApiModelProperty("编研id")
    private String id;

    /**
     * 编研名称
     */
    private String title;

    /**
     * 编研类型
     */
    private String researchType;

    /**
     * 第一负责人
     */
    private List<Integer> editor1s;

    /**
     * 第二负责人
     */
    private List<Integer> editor2s;

    /**
     * 开始时间
     */
    private Timestamp startTime;

    /**
     * 结束时间
     */
    private Timestamp endTime;

    /**
     * 所属全宗
     */
    private String fondsAffiliation;

    /**
     * 操作人
     */
    private String operator;

    /**
     * 备注
     */
    private String remarks;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getResearchType() {
        return researchType;
    }

    /**
     * Both editor getters return the stored lists themselves, and each setter stores the list it
     * is given, so a caller that keeps a reference shares state with this DTO.
     */
    public List<Integer> getEditor1s() {
        return editor1s;
    }

    public List<Integer> getEditor2s() {
        return editor2s;
    }

    /**
     * The start and end Timestamps are held independently, and no order between them is enforced
     * here.
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public String getFondsAffiliation() {
        return fondsAffiliation;
    }

    public String getOperator() {
        return operator;
    }

    public String getRemarks() {
        return remarks;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setResearchType(String researchType) {
        this.researchType = researchType;
    }

    public void setEditor1s(List<Integer> editor1s) {
        this.editor1s = editor1s;
    }

    public void setEditor2s(List<Integer> editor2s) {
        this.editor2s = editor2s;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public void setFondsAffiliation(String fondsAffiliation) {
        this.fondsAffiliation = fondsAffiliation;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
