/*
 * Describes one electronic file attached to an archive record. It pairs the record and category
 * ids with the file's JSON text, path, status and content, and its accessors pass every value
 * through unchanged.
 */
package com.dorvonia.modules.archives.service.dto;

import io.swagger.annotations.ApiModelProperty;

public class ArchivesFileDTO {

    @ApiModelProperty("父级门类id")
    private String categoryId;

    @ApiModelProperty("卷内/文件 档案id")
    private String archivesId;

    /**
     * Kept as raw JSON text that this class never parses, so malformed JSON surfaces only in
     * whatever reads it later.
     */
    @ApiModelProperty("预归档电子原文json")
    private String fileJsonString;

    /**
     * A boxed Integer, so an absent status reads back as null rather than 0.
     */
    private Integer status;

    /**
     * filePath and context carry no API description and accept any string, including null.
     */
    private String filePath;

    private String context;

    public String getCategoryId() {
        return categoryId;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getFileJsonString() {
        return fileJsonString;
    }

    public Integer getStatus() {
        return status;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContext() {
        return context;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setFileJsonString(String fileJsonString) {
        this.fileJsonString = fileJsonString;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
