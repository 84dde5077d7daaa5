/*
 * Describes one part of an archive number built from a dictionary field. It holds the field's
 * names, a connector string and its sequence within a category, and has only Lombok getters and
 * setters.
 */
package com.dorvonia.modules.system.dto;

import com.dorvonia.base.BaseDTO;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

@Getter
@Setter
public class ArchivesNoSettingDTO extends BaseDTO implements Serializable {

    private String id;

    private String fieldCnName;
    private String fieldName;
    private String connector;
    private Integer sequence;
    private String categoryId;
    /**
     * A plain id string, unlike the nested DictionaryDTO used in ArchivesDictionaryDTO.
     */
    private String dictionaryId;
}
