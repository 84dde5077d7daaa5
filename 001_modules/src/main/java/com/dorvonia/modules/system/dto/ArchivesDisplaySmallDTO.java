/*
 * Carries the display settings of one dictionary field (format, length, visibility, sort field and
 * order, and drag position) and does not extend BaseDTO.
 */
package com.dorvonia.modules.system.dto;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ArchivesDisplaySmallDTO implements Serializable {

    @NotNull
    private String id;
    /**
     * 0是文本类型 1是日期(时间区间)
     *
     * 2是时间 3是数字
     */
    private String displayformatType;
    /**
     * 显示长度
     */
    private Integer displayLength;
    /**
     * 显示0是1否
     */
    private Boolean isDisplay;
    /**
     * 显示排序字段
     */
    private String displayOrderBy;
    /**
     * 显示类目排序
     */
    private Integer displayOrder;

    /**
     * 类目排序
     */
    private Integer isSequence;

    /**
     * 原排序值（拖拽小排序使用）
     */
    private Integer queue;
}
