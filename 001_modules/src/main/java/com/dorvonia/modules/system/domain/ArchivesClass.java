/*
 * Persists one node of a category-scoped class tree. The parent and the category are held as plain
 * id strings rather than JPA associations, so JPA neither loads nor cascades related rows.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;

/**
 * 档案类目（门类下的分类树，pid 为空是根节点）
 */
@Getter
@Setter
@Entity
@Table(name = "archives_class")
public class ArchivesClass extends BaseEntity implements Serializable {

    /**
     * Hibernate's "uuid" strategy fills this with a 32-character hex string when the entity is
     * persisted.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**
     * Null marks a root. The value is not checked against existing rows here.
     */
    @Column(name = "pid")
    @ApiModelProperty(value = "上级类目id")
    private String pid;

    @Column(name = "category_id")
    @ApiModelProperty(value = "门类id")
    private String categoryId;

    @Column(name = "name")
    @ApiModelProperty(value = "类目名称")
    private String name;

    @Column(name = "code")
    @ApiModelProperty(value = "类目代码")
    private String code;

    /**
     * An Integer, so it may be null; how nulls sort is left to whatever query orders by it.
     */
    @Column(name = "class_seq")
    @ApiModelProperty(value = "排序")
    private Integer classSeq;

    @Column(name = "remark")
    @ApiModelProperty(value = "备注")
    private String remark;
}
