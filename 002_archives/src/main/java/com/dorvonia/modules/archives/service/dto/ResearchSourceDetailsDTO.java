/*
 * Describes one source archive of a research project by record id, archive number and title.
 * Instances are collected in ResearchSourceDTO.details.
 */
package com.dorvonia.modules.archives.service.dto;

public class ResearchSourceDetailsDTO {

    /**
     * 档案id
     */
    private String archivesId;

    /**
     * 档号
     */
    private String archiveNo;

    /**
     * 档案题名
     */
    private String maintitle;

    public String getArchivesId() {
        return archivesId;
    }

    /**
     * The JSON key derived from this getter is archiveNo, with no s, which differs from the
     * archivesId key beside it.
     */
    public String getArchiveNo() {
        return archiveNo;
    }

    public String getMaintitle() {
        return maintitle;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setArchiveNo(String archiveNo) {
        this.archiveNo = archiveNo;
    }

    public void setMaintitle(String maintitle) {
        this.maintitle = maintitle;
    }
}
