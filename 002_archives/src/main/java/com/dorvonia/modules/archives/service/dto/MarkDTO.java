/*
 * Carries one marking request: the archive record, file or classification and category ids, plus
 * the set of marks to apply. It is a plain mutable bean, and every field stays null until its
 * setter is called.
 */
package com.dorvonia.modules.archives.service.dto;

import java.util.Set;

public class MarkDTO {
    /**
     * 标记档案案卷id或分类id
     */
    private String fileId;
    /**
     * 标记档案流水号
     */
    private String archivesId;
    /**
     * 标记档案门类id
     */
    private String categoryId;
    /**
     * 标记集合
     */
    private Set<String> markSet;

    public String getFileId() {
        return fileId;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Set<String> getMarkSet() {
        return markSet;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Keeps the caller's set object itself rather than a copy, so later changes to that set show
     * through getMarkSet.
     */
    public void setMarkSet(Set<String> markSet) {
        this.markSet = markSet;
    }
}
