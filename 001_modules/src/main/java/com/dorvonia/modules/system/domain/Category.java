/*
 * JPA entity for sys_category rows describing a category: names, code, table name, hierarchy level
 * and filing-stamp options. It owns a cascaded list of ArchivesClass rows, plus an eagerly loaded,
 * JSON-hidden set of Fonds reached through the sys_fonds_category join table. It also carries a
 * transient children list. Lombok skips generating setters whose names are already taken, so the
 * hand-written ones that return this take their place and allow chained calls; Lombok still
 * supplies the getters.
 */
package com.dorvonia.modules.system.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * 门类
 */
@Entity
@Getter
@Setter
@Table(name = "sys_category")
public class Category extends BaseEntity implements Serializable {

    /**
     * No generator is declared, so the caller assigns the id before saving. It must be non-null
     * when validated with the Update group.
     */
    @Id
    @Column(name = "id")
    @NotNull(groups = Update.class)
    @ApiModelProperty(value = "id", hidden = true)
    private String id;

    @Column(name = "cn_name")
    @ApiModelProperty(value = "门类名称")
    private String cnName;

    @Column(name = "en_name")
    @ApiModelProperty(value = "表名")
    private String enName;

    @Column(name = "code")
    @ApiModelProperty(value = "编码")
    private String code;

    /**
     * Parent category id kept as a plain string column, not a mapped association, so no parent row
     * is loaded or checked.
     */
    @Column(name = "pid")
    @ApiModelProperty(value = "父id")
    private String pid;

    @Column(name = "suffix")
    @ApiModelProperty(value = "后缀")
    private String suffix;

    @Column(name = "is_type")
    @ApiModelProperty(value = "门类类别")
    private Integer isType;

    @Column(name = "category_level")
    @ApiModelProperty(value = "门类层级 1.项目 2.案卷 3.卷内/文件")
    private Integer categoryLevel;

    @Column(name = "is_case")
    @ApiModelProperty(value = "是否装盒")
    private Boolean isCase;

    @Column(name = "arrange_type")
    @ApiModelProperty(value = "门类类别")
    private Integer arrangeType;

    @Column(name = "is_filing")
    @ApiModelProperty(value = "是否开启归档章")
    private Boolean isFiling;

    @Column(name = "filing_id")
    @ApiModelProperty(value = "归档章模板id")
    private String filingId;

    @Column(name = "filing_position")
    @ApiModelProperty(value = "归档章位置")
    private Integer filingPosition;

    @Column(name = "remark")
    @ApiModelProperty(value = "备注")
    private String remark;

    @Column(name = "category_seq")
    @ApiModelProperty(value = "排序")
    private Integer categorySeq;

    /**
     * Mapped by the categoryId property of ArchivesClass. Persisting or removing a Category
     * cascades the same operation to these rows, and the list is fetched with every Category load.
     */
    @OneToMany(mappedBy = "categoryId", cascade = {CascadeType.PERSIST, CascadeType.REMOVE}, fetch = FetchType.EAGER)
    private List<ArchivesClass> archivesClasses;

    /**
     * Hidden from JSON on output, and on input through the annotated setter. The join table maps
     * this entity's id to the fonds_id column of Fonds, and the set is read eagerly.
     */
    @JsonIgnore
    @ManyToMany(fetch = FetchType.EAGER)
    @ApiModelProperty(value = "关联全宗")
    @JoinTable(name = "sys_fonds_category", joinColumns = {@JoinColumn(name = "category_id", referencedColumnName = "id")},
        inverseJoinColumns = {@JoinColumn(name = "fonds_id", referencedColumnName = "fonds_id")})
    private Set<Fonds> fonds;

    /**
     * Not persisted: it stays null after loading until code assigns a list, and saving ignores it.
     */
    @Transient
    private List<Category> children;

    /**
     * Replaces the Lombok setter of the same name and returns this so calls chain, e.g. new
     * Category().setId(a).setCnName(b). The other setters below follow the same pattern.
     */
    public Category setId(String id) {
        this.id = id;
        return this;
    }

    public Category setCnName(String cnName) {
        this.cnName = cnName;
        return this;
    }

    public Category setEnName(String enName) {
        this.enName = enName;
        return this;
    }

    public Category setCode(String code) {
        this.code = code;
        return this;
    }

    public Category setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public Category setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public Category setIsType(Integer isType) {
        this.isType = isType;
        return this;
    }

    public Category setCategoryLevel(Integer categoryLevel) {
        this.categoryLevel = categoryLevel;
        return this;
    }

    public Category setIsCase(Boolean isCase) {
        this.isCase = isCase;
        return this;
    }

    public Category setArrangeType(Integer arrangeType) {
        this.arrangeType = arrangeType;
        return this;
    }

    public Category setIsFiling(Boolean isFiling) {
        this.isFiling = isFiling;
        return this;
    }

    public Category setFilingId(String filingId) {
        this.filingId = filingId;
        return this;
    }

    public Category setFilingPosition(Integer filingPosition) {
        this.filingPosition = filingPosition;
        return this;
    }

    public Category setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public Category setCategorySeq(Integer categorySeq) {
        this.categorySeq = categorySeq;
        return this;
    }

    public Category setArchivesClasses(List<ArchivesClass> archivesClasses) {
        this.archivesClasses = archivesClasses;
        return this;
    }

    /**
     * Keeps fonds out of JSON deserialization, so a request body does not set the association.
     */
    @JsonIgnore
    public Category setFonds(Set<Fonds> fonds) {
        this.fonds = fonds;
        return this;
    }

    public Category setChildren(List<Category> children) {
        this.children = children;
        return this;
    }
}
