/*
 * Groups the identifiers that link one archive record to a case and a category, held as six String
 * fields. No field has a default or a check, so an unset id reads back as null and callers must
 * supply every link they rely on.
 */
package com.dorvonia.modules.archives.service.dto;

public class ArchivesCaseCartoningDTO {

    /**
     * id 主键
     */
    private String id;

    /**
     * 卷内档
     */
    private String archivesId;

    /**
     * 预归档数据表单id
     */
    private String archivesParentsId;

    /**
     * 案卷id
     */
    private String caseId;

    /**
     * 案卷名称
     */
    private String caseName;

    /**
     * 门类id
     */
    private String categoryId;

    /**
     * The getters and setters pass values straight through, so an empty string is kept as given
     * and is not treated like null.
     */
    public String getId() {
        return id;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getArchivesParentsId() {
        return archivesParentsId;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setArchivesParentsId(String archivesParentsId) {
        this.archivesParentsId = archivesParentsId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
