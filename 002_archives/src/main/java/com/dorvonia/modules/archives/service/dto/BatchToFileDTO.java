/*
 * Bundles a document id, a target category id, several record ids, a list of DocumentToCategoryDTO
 * mappings and two further string values. It is a plain bean with no behaviour and no checks.
 */
package com.dorvonia.modules.archives.service.dto;

import java.util.List;

public class BatchToFileDTO {

    private String documentId;

    private String categoryId;

    /**
     * Has no private modifier, so code in the same package can read or replace the list without
     * going through the accessors.
     */
    List<String> archivesIds;

    /**
     * Each entry is a DocumentToCategoryDTO pairing a documentValue with a categoryValue.
     */
    private List<DocumentToCategoryDTO> dtos;

    private String fondsAffiliation;

    /**
     * The snake-case name is kept in the accessors, so the bean property is
     * archival_category_code, unlike the camel-case fields beside it.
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

    public List<DocumentToCategoryDTO> getDtos() {
        return dtos;
    }

    public String getFondsAffiliation() {
        return fondsAffiliation;
    }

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

    public void setDtos(List<DocumentToCategoryDTO> dtos) {
        this.dtos = dtos;
    }

    public void setFondsAffiliation(String fondsAffiliation) {
        this.fondsAffiliation = fondsAffiliation;
    }

    public void setArchival_category_code(String archival_category_code) {
        this.archival_category_code = archival_category_code;
    }
}
