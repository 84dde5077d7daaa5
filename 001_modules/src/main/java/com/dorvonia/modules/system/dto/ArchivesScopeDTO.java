/*
 * Represents a retention scope node with a name, code and retention value, linked to a category
 * and an archives class.
 */
package com.dorvonia.modules.system.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class ArchivesScopeDTO {
    private String id;
    private String pid;
    private String categoryId;
    private String archivesClassId;
    private String scopeName;
    private String scopeCode;
    private String retention;

    /**
     * Child nodes of the same type, which let the scopes form a tree next to the pid reference.
     */
    private List<ArchivesScopeDTO> archivesScopeDTOs;
}
