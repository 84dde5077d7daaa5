/*
 * Maps one row of sys_document to a JPA entity and also serves as a tree node. The pid column
 * links a row to its parent by id, and the transient children list holds the child nodes in
 * memory. Setters return this, so calls can be chained while building nodes. Persistence goes
 * through the fields, because @Id is on a field.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

/**
 * 门类表.
 * 
 */
@Entity
@Table(name = "sys_document")
public class Document extends BaseEntity implements Serializable {
    
    @Id
    @Column(name = "id")
    @NotNull(groups = BaseEntity.Update.class)
    @ApiModelProperty(value = "id", hidden = true)
    private String id;
    
    /**
     * 门类名称.
     */
    @Column(name = "cn_name")
    @ApiModelProperty(value = "门类名称")
    private String cnName;
    
    /**
     * 英文名称.
     */
    @Column(name = "en_name")
    @ApiModelProperty(value = "表名")
    private String enName;
    
    /**
     * 父级id.
     */
    @Column(name = "pid")
    @ApiModelProperty(value = "父id")
    private String pid;
    
    /**
     * 后缀名.
     */
    @Column(name = "suffix")
    @ApiModelProperty(value = "后缀")
    private String suffix;
    
    /**
     * 门类类型. 1.文件夹 2.分类 3.表
     */
    @Column(name = "is_type")
    @ApiModelProperty(value = "门类类别 1.文件夹 2.分类 3.表")
    private Integer isType;
    
    /**
     * 备注.
     */
    @Column(name = "remark")
    @ApiModelProperty(value = "备注")
    private String remark;
    
    /**
     * 排序.
     */
    @Column(name = "category_seq")
    @ApiModelProperty(value = "排序")
    private Integer categorySeq;
    
    /**
     * 子集.
     */
    @Transient
    private List<Document> children;
    
    public String getId() {
        return id;
    }
    
    public String getCnName() {
        return cnName;
    }
    
    public String getEnName() {
        return enName;
    }
    
    /**
     * pid is a plain string rather than an association, so loading a Document never loads its
     * parent or children.
     */
    public String getPid() {
        return pid;
    }
    
    public String getSuffix() {
        return suffix;
    }
    
    public Integer getIsType() {
        return isType;
    }
    
    public String getRemark() {
        return remark;
    }
    
    public Integer getCategorySeq() {
        return categorySeq;
    }
    
    public List<Document> getChildren() {
        return children;
    }
    
    /**
     * Each setter returns this, which allows chains such as new Document().setId(x).setPid(p). The
     * JavaBeans Introspector treats only void-returning setters as write methods, so tools that
     * rely on it may not see these as properties.
     */
    public Document setId(final String id) {
        this.id = id;
        return this;
    }
    
    public Document setCnName(final String cnName) {
        this.cnName = cnName;
        return this;
    }
    
    public Document setEnName(final String enName) {
        this.enName = enName;
        return this;
    }
    
    public Document setPid(final String pid) {
        this.pid = pid;
        return this;
    }
    
    public Document setSuffix(final String suffix) {
        this.suffix = suffix;
        return this;
    }
    
    public Document setIsType(final Integer isType) {
        this.isType = isType;
        return this;
    }
    
    public Document setRemark(final String remark) {
        this.remark = remark;
        return this;
    }
    
    public Document setCategorySeq(final Integer categorySeq) {
        this.categorySeq = categorySeq;
        return this;
    }
    
    /**
     * The list is stored by reference, so a caller that keeps the same list and later changes it
     * also changes this node's children.
     */
    public Document setChildren(final List<Document> children) {
        this.children = children;
        return this;
    }
}
