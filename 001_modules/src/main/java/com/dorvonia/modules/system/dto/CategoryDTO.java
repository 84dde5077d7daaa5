/*
 * Carries one archive category node between layers, with plain getters and setters that return the
 * same instance, so a node can be built in one chained expression. Nodes form a tree through
 * children, while pid holds the parent's id as a string. Nothing here keeps the two consistent, so
 * whoever builds the tree sets both.
 */
package com.dorvonia.modules.system.dto;

import java.util.List;

/**
 * 档案分类DTO
 */
public class CategoryDTO {

    /**
     * 档案分类ID
     */
    private String id;

    /**
     * 档案分类名称
     */
    private String cnName;

    /**
     * 档案分类代码
     */
    private String code;

    /**
     * 档案分类父ID
     */
    private String pid;

    /**
     * 管理类别
     */
    private Integer isType;

    /**
     * 案件管理
     */
    private Boolean isCase;

    /**
     * 编号规则
     */
    private Integer arrangeType;

    /**
     * 分类流水号
     */
    private Integer categorySeq;

    /**
     * 归档设置
     */
    private Boolean isFiling;

    /**
     * 归档ID
     */
    private String filingId;

    /**
     * 归档设置
     */
    private Integer filingPosition;

    /**
     * 描述
     */
    private String remark;

    /**
     * Sub-categories of this node, each a CategoryDTO that may hold its own children, giving a
     * tree of any depth. It stays null until setChildren is called, so readers must handle null as
     * well as an empty list.
     */
    private List<CategoryDTO> children;

    public String getId() {
        return id;
    }

    public String getCnName() {
        return cnName;
    }

    public String getCode() {
        return code;
    }

    public String getPid() {
        return pid;
    }

    public Integer getIsType() {
        return isType;
    }

    public Boolean getIsCase() {
        return isCase;
    }

    public Integer getArrangeType() {
        return arrangeType;
    }

    public Integer getCategorySeq() {
        return categorySeq;
    }

    public Boolean getIsFiling() {
        return isFiling;
    }

    public String getFilingId() {
        return filingId;
    }

    public Integer getFilingPosition() {
        return filingPosition;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this node's children.
     */
    public List<CategoryDTO> getChildren() {
        return children;
    }

    /**
     * Like every setter here, stores the value as given and returns this. For example, new
     * CategoryDTO().setId("a").setPid("p").setCnName("n") yields one filled node.
     */
    public CategoryDTO setId(String id) {
        this.id = id;
        return this;
    }

    public CategoryDTO setCnName(String cnName) {
        this.cnName = cnName;
        return this;
    }

    public CategoryDTO setCode(String code) {
        this.code = code;
        return this;
    }

    public CategoryDTO setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public CategoryDTO setIsType(Integer isType) {
        this.isType = isType;
        return this;
    }

    public CategoryDTO setIsCase(Boolean isCase) {
        this.isCase = isCase;
        return this;
    }

    public CategoryDTO setArrangeType(Integer arrangeType) {
        this.arrangeType = arrangeType;
        return this;
    }

    public CategoryDTO setCategorySeq(Integer categorySeq) {
        this.categorySeq = categorySeq;
        return this;
    }

    public CategoryDTO setIsFiling(Boolean isFiling) {
        this.isFiling = isFiling;
        return this;
    }

    public CategoryDTO setFilingId(String filingId) {
        this.filingId = filingId;
        return this;
    }

    public CategoryDTO setFilingPosition(Integer filingPosition) {
        this.filingPosition = filingPosition;
        return this;
    }

    public CategoryDTO setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in this node.
     */
    public CategoryDTO setChildren(List<CategoryDTO> children) {
        this.children = children;
        return this;
    }
}
