/*
 * Represents one node of a category tree stored flat. Each node names its parent through pid
 * instead of holding a children list, so the hierarchy is recovered by matching each pid to
 * another node's id.
 */
package com.dorvonia.modules.system.dto;

public class SpecialDTO {
    private String id;

    /**
     * 类别名称
     */
    private String cnName;

    /**
     * 父级
     */
    private String pid;

    /**
     * 节点类型 1分类，2节点
     */
    private Integer isType;

    /**
     * 排序
     */
    private Integer categorySeq;

    /**
     * 类别描述
     */
    private String remark;

    public String getId() {
        return this.id;
    }

    public String getCnName() {
        return this.cnName;
    }

    public String getPid() {
        return this.pid;
    }

    public Integer getIsType() {
        return this.isType;
    }

    /**
     * Boxed Integer, so an unset sequence is null, and sorting sibling nodes by it needs a
     * null-safe comparison.
     */
    public Integer getCategorySeq() {
        return this.categorySeq;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setCnName(final String cnName) {
        this.cnName = cnName;
    }

    public void setPid(final String pid) {
        this.pid = pid;
    }

    public void setIsType(final Integer isType) {
        this.isType = isType;
    }

    public void setCategorySeq(final Integer categorySeq) {
        this.categorySeq = categorySeq;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }
}
