/*
 * Lightweight form of a dictionary field entry that carries only the id, the input and required
 * flags, and the category sort value, plus what BaseDTO supplies.
 */
package com.dorvonia.modules.system.dto;

import com.dorvonia.base.BaseDTO;
import lombok.Data;

import java.io.Serializable;

@Data
public class ArchivesDictionaryFastDTO extends BaseDTO implements Serializable {

    private String id;

    /**
     * 输入0是1否
     */
    private Boolean isInput;
    /**
     * 必填0是1否
     */
    private Boolean isRequired;

    /**
     * 类目排序
     */
    private Integer isSequence;
}
