/*
 * Describes one metadata element as a tree node, linked upward by infoParentId and downward by the
 * children list. It is tied to its standard through an embedded Metadata domain object rather than
 * a standard id. It is a plain holder: accessors read and replace fields directly and do no
 * validation or copying.
 */
package com.dorvonia.modules.system.dto;

import com.dorvonia.modules.system.domain.Metadata;

import java.util.List;

public class MetadataInfoDTO {

    /**
     * 元数据元素id
     */
    private Long id;

    /**
     * 元数据元素父类id
     */
    private Long infoParentId;

    /**
     * 元数据标准
     */
    private Metadata metadata;

    /**
     * 元数据元素代码
     */
    private String infoCode;

    /**
     * 元数据元素名称
     */
    private String infoName;

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 字段中文名称
     */
    private String fieldCnName;

    /**
     * 是否启用
     */
    private Integer isSequence;

    private List<MetadataInfoDTO> children;

    public Long getId() {
        return this.id;
    }

    public Long getInfoParentId() {
        return this.infoParentId;
    }

    /**
     * Returns the same Metadata instance that was set, so changes made to it through this DTO are
     * seen by every other holder of that object.
     */
    public Metadata getMetadata() {
        return this.metadata;
    }

    public String getInfoCode() {
        return this.infoCode;
    }

    public String getInfoName() {
        return this.infoName;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getFieldCnName() {
        return this.fieldCnName;
    }

    public Integer getIsSequence() {
        return this.isSequence;
    }

    public List<MetadataInfoDTO> getChildren() {
        return this.children;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setInfoParentId(final Long infoParentId) {
        this.infoParentId = infoParentId;
    }

    public void setMetadata(final Metadata metadata) {
        this.metadata = metadata;
    }

    public void setInfoCode(final String infoCode) {
        this.infoCode = infoCode;
    }

    public void setInfoName(final String infoName) {
        this.infoName = infoName;
    }

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldCnName(final String fieldCnName) {
        this.fieldCnName = fieldCnName;
    }

    public void setIsSequence(final Integer isSequence) {
        this.isSequence = isSequence;
    }

    /**
     * Stores the list reference as given, and the caller keeps each child's infoParentId in step
     * with this id. Null is accepted, and it is also what a new instance holds.
     */
    public void setChildren(final List<MetadataInfoDTO> children) {
        this.children = children;
    }
}
