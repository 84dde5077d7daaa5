/*
 * JPA entity for sys_depts rows holding a department's codes, names with pinyin initials, status,
 * head counts and order. It is linked to a Fonds and to the users that reference it. The parent
 * department is stored as a plain integer id, so no parent row is loaded with it.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * 部门
 */
@Entity
@Getter
@Setter
@Table(name = "sys_depts")
public class Depts extends BaseEntity implements Serializable {

    /**
     * Generated by the database identity column on insert. It must be non-null only when validated
     * with the Update group.
     */
    @Id
    @Column(name = "depts_id")
    @NotNull(groups = Update.class)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ApiModelProperty(value = "ID", hidden = true)
    private Integer id;

    /**
     * Owned by the dept field of User. Persisting a department cascades to the users in this set,
     * and removing a department removes those users too. The set keeps the default lazy fetch.
     */
    @OneToMany(mappedBy = "dept", cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private Set<User> users;

    /**
     * Joined on fonds_id. A ManyToOne is fetched eagerly by default, so each department load also
     * reads its Fonds.
     */
    @ManyToOne
    @JoinColumn(name = "fonds_id")
    @ApiModelProperty(value = "全宗id")
    private Fonds fonds;

    @Column(name = "depts_parents_id")
    @ApiModelProperty(value = "父部门id")
    private Integer deptsParentsId;

    @Column(name = "depts_code")
    @ApiModelProperty(value = "部门编码")
    private String deptsCode;

    @Column(name = "depts_name")
    @ApiModelProperty(value = "部门名称")
    private String deptsName;

    @Column(name = "depts_name_py")
    @ApiModelProperty(value = "部门名称首写拼音")
    private String deptsNamePy;

    @Column(name = "depts_abbr")
    @ApiModelProperty(value = "部门简称")
    private String deptsAbbr;

    @Column(name = "depts_abbr_py")
    @ApiModelProperty(value = "部门简称首写拼音")
    private String deptsAbbrPy;

    @Column(name = "depts_status")
    @ApiModelProperty(value = "部门状态")
    private Integer deptsStatus;

    /**
     * Stored counts; nothing here recomputes them from users.
     */
    @Column(name = "depts_peo_num")
    @ApiModelProperty(value = "部门人数")
    private Integer deptsPeoNum;

    @Column(name = "depts_total_peo_num")
    @ApiModelProperty(value = "部门总人数")
    private Integer deptsTotalPeoNum;

    @Column(name = "depts_remarks")
    @ApiModelProperty(value = "备注")
    private String deptsRemarks;

    @Column(name = "depts_orders")
    @ApiModelProperty(value = "排序")
    private Integer deptsOrders;
}
