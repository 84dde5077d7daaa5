/*
 * Pairs one archive record id with a boxed Integer utilization type. Both are null until set, and
 * neither is checked here.
 */
package com.dorvonia.modules.archives.service.dto;

public class UtilizeTrialDTO {
    private String archivesId;
    private Integer utilizeType;

    public String getArchivesId() {
        return archivesId;
    }

    public Integer getUtilizeType() {
        return utilizeType;
    }

    public void setArchivesId(String archivesId) {
        this.archivesId = archivesId;
    }

    public void setUtilizeType(Integer utilizeType) {
        this.utilizeType = utilizeType;
    }
}
