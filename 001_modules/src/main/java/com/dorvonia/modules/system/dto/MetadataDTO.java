/*
 * Represents one metadata standard or standard category as a node in a tree: parentsId points to
 * the parent node and children holds the nodes below it. The class only stores values. Whoever
 * fills children must keep each child's parentsId equal to this id, because nothing here checks
 * it. All fields are boxed types and start as null.
 */
package com.dorvonia.modules.system.dto;

import java.util.List;

public class MetadataDTO {
    /**
     * 标准ID
     */
    private Long id;

    /**
     * 标准分类父类ID
     */
    private Long parentsId;

    /**
     * 标准分类名称
     */
    private String metadataName;

    /**
     * 标准分类类型
     */
    private String metadataType;

    /**
     * 标准编号
     */
    private String metadataStandardNumber;

    /**
     * 标准类型
     */
    private String metadataStandardName;

    /**
     * 适用范围
     */
    private String metadataStandardRange;

    /**
     * 是否默认标准
     */
    private Boolean isDefault;

    /**
     * 是否启用
     */
    private Integer isSequence;

    private List<MetadataDTO> children;

    public Long getId() {
        return this.id;
    }

    public Long getParentsId() {
        return this.parentsId;
    }

    public String getMetadataName() {
        return this.metadataName;
    }

    public String getMetadataType() {
        return this.metadataType;
    }

    public String getMetadataStandardNumber() {
        return this.metadataStandardNumber;
    }

    public String getMetadataStandardName() {
        return this.metadataStandardName;
    }

    public String getMetadataStandardRange() {
        return this.metadataStandardRange;
    }

    /**
     * Boolean, so the result may be null as well as true or false.
     */
    public Boolean getIsDefault() {
        return this.isDefault;
    }

    public Integer getIsSequence() {
        return this.isSequence;
    }

    /**
     * Returns the live list, so code that assembles the tree can append children through it. This
     * only works after setChildren has put a list in place; until then the result is null. A leaf
     * may carry either null or an empty list, and readers should accept both.
     */
    public List<MetadataDTO> getChildren() {
        return this.children;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setParentsId(final Long parentsId) {
        this.parentsId = parentsId;
    }

    public void setMetadataName(final String metadataName) {
        this.metadataName = metadataName;
    }

    public void setMetadataType(final String metadataType) {
        this.metadataType = metadataType;
    }

    public void setMetadataStandardNumber(final String metadataStandardNumber) {
        this.metadataStandardNumber = metadataStandardNumber;
    }

    public void setMetadataStandardName(final String metadataStandardName) {
        this.metadataStandardName = metadataStandardName;
    }

    public void setMetadataStandardRange(final String metadataStandardRange) {
        this.metadataStandardRange = metadataStandardRange;
    }

    public void setIsDefault(final Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsSequence(final Integer isSequence) {
        this.isSequence = isSequence;
    }

    public void setChildren(final List<MetadataDTO> children) {
        this.children = children;
    }
}
