/*
 * Identifies one electronic file through five separate String ids: the file itself, its
 * pre-archive document and file ids, the parent category and the owning record. The bean stores
 * each id as given and does not check that they all refer to the same file.
 */
package com.dorvonia.modules.archives.service.dto;

import io.swagger.annotations.ApiModelProperty;

public class DelArchivesFileDTO {


    @ApiModelProperty("电子原文id")
    private String id;

    @ApiModelProperty("预归档电子原文门类id")
    private String documentId;

    @ApiModelProperty("父级门类id")
    private String categoryId;

    /**
     * Distinct from id, and a caller may fill either or both.
     */
    @ApiModelProperty("预归档电子原文id")
    private String documentFileId;

    @ApiModelProperty("所属档案id")
    private String archivesId;

    public String getId() {
        return id;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDocumentFileId() {
        return documentFileId;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDocumentFileId(String documentFileId) {
        this.documentFileId = documentFileId;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }
}
