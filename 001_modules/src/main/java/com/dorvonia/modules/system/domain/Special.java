/*
 * JPA entity for a category node in sys_special; each node points to its parent through pid and is
 * a folder, a classification or a table by its isType code. The children list is not persisted and
 * is filled in memory to build a tree, and every setter returns this so fields can be set in one
 * chain.
 */
package com.dorvonia.modules.system.domain;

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

@Entity
@Table(name="sys_special")
public class Special extends BaseEntity implements Serializable {

    /**
     * No generator is declared, so callers must assign the id before saving; it is required
     * non-null only when the Update validation group is checked.
     */
    @Id
    @Column(name = "id")
    @NotNull(groups = {Update.class})
    @ApiModelProperty(value = "id",hidden = true)
    private String id;

    @Column(name="cn_name")
    @ApiModelProperty("门类名称")
    private String cnName;

    @Column(name="en_name")
    @ApiModelProperty("表名")
    private String enName;

    @Column(name="pid")
    @ApiModelProperty("父id")
    private String pid;

    @Column(name="suffix")
    @ApiModelProperty("后缀")
    private String suffix;

    /**
     * Integer code: 1 folder, 2 classification, 3 table; other values are not rejected here.
     */
    @Column(name="is_type")
    @ApiModelProperty("门类类别 1.文件夹 2.分类 3.表")
    private Integer isType;

    @Column(name="remark")
    @ApiModelProperty("备注")
    private String remark;

    @Column(name="category_seq")
    @ApiModelProperty("排序")
    private Integer categorySeq;

    /**
     * Transient, so JPA neither reads nor writes it; it stays null until setChildren is called.
     */
    @Transient
    private List<Special> children;

    public String getId() {
        return id;
    }

    public String getCnName() {
        return cnName;
    }

    public String getEnName() {
        return enName;
    }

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

    public List<Special> getChildren() {
        return children;
    }

    /**
     * Returns this for chaining, e.g. new Special().setId("a").setPid("root").setIsType(1) yields
     * one node with all three set.
     */
    public Special setId(String id) {
        this.id = id;
        return this;
    }

    public Special setCnName(String cnName) {
        this.cnName = cnName;
        return this;
    }

    public Special setEnName(String enName) {
        this.enName = enName;
        return this;
    }

    public Special setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public Special setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public Special setIsType(Integer isType) {
        this.isType = isType;
        return this;
    }

    public Special setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public Special setCategorySeq(Integer categorySeq) {
        this.categorySeq = categorySeq;
        return this;
    }

    public Special setChildren(List<Special> children) {
        this.children = children;
        return this;
    }
}
