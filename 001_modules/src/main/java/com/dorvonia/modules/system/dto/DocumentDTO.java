/*
 * Carries a slimmer view of an archive category than CategoryDTO: id, name, parent id, management
 * type, sequence number and remark, with no code, filing settings or children.
 */
package com.dorvonia.modules.system.dto;

/**
 * Setters return void, so each field is set in its own statement; every field accepts null.
 */
public class DocumentDTO {

    /**
     * 档案分类ID
     */
    private String id;

    /**
     * 档案分类名称
     */
    private String cnName;

    /**
     * 档案分类父ID
     */
    private String pid;

    /**
     * 管理类别
     */
    private Integer isType;

    /**
     * 分类流水号
     */
    private Integer categorySeq;

    /**
     * 描述
     */
    private String remark;

    public String getId() {
        return id;
    }

    public String getCnName() {
        return cnName;
    }

    public String getPid() {
        return pid;
    }

    public Integer getIsType() {
        return isType;
    }

    public Integer getCategorySeq() {
        return categorySeq;
    }

    public String getRemark() {
        return remark;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setIsType(Integer isType) {
        this.isType = isType;
    }

    /**
     * categorySeq is stored as given; nothing here assigns or increments it.
     */
    public void setCategorySeq(Integer categorySeq) {
        this.categorySeq = categorySeq;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
