/*
 * Bundles the inputs for merging archive records into a file: category and document ids, a list of
 * record ids, a single record id used for moves, the archive number, the fonds, raw JSON text and
 * a category code. All values are strings or a string list held as given, with null until set.
 */
package com.dorvonia.modules.archives.service.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class MergeToFileDTO {

    private String documentId;
    /**
     * 门类id
     */
    private String categoryId;
    /**
     * 档案ids
     */
    private List<String> archivesIds;

    /**
     * Separate from archivesIds: this single id is meant only for the move case, while the list
     * carries the set of records being merged.
     */
    @ApiModelProperty("移动专用 移动收集库档案卷内id")
    private String archivesId;
    /**
     * 档号
     */
    private String archivesNo;
    /**
     * 所属全宗
     */
    private String fondsAffiliation;
    /**
     * json字符串
     */
    private String jsonString;
    /**
     * 档案门类代码
     */
    private String archival_category_code;

    public String getDocumentId() {
        return documentId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<String> getArchivesIds() {
        return archivesIds;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getArchivesNo() {
        return archivesNo;
    }

    public String getFondsAffiliation() {
        return fondsAffiliation;
    }

    public String getJsonString() {
        return jsonString;
    }

    /**
     * The underscored getter and setter names give Jackson the property name
     * archival_category_code, unlike the camel-case keys of the other fields.
     */
    public String getArchival_category_code() {
        return archival_category_code;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setArchivesIds(List<String> archivesIds) {
        this.archivesIds = archivesIds;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setArchivesNo(String archivesNo) {
        this.archivesNo = archivesNo;
    }

    public void setFondsAffiliation(String fondsAffiliation) {
        this.fondsAffiliation = fondsAffiliation;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public void setArchival_category_code(String archival_category_code) {
        this.archival_category_code = archival_category_code;
    }
}
