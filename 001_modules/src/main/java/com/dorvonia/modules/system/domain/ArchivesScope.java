/*
 * JPA entity for archives_scope rows: a named, coded filing scope tied to a Category and an
 * ArchivesClass, with a parent id and a retention code. Both associations are loaded through
 * foreign-key columns and tolerate keys that match no row.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * 档案范围
 */
@Entity
@Getter
@Setter
@Table(name = "archives_scope")
public class ArchivesScope extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid generator fills the id when the entity is persisted, so a value does not
     * need to be supplied.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ApiModelProperty(value = "父id")
    @Column(name = "pid")
    private String pid;

    /**
     * With NotFound IGNORE, a category_id that matches no sys_category row loads as a null
     * category instead of raising an error. The same holds for archivesClass below.
     */
    @ManyToOne
    @JoinColumn(name = "category_id", referencedColumnName = "id")
    @NotFound(action = NotFoundAction.IGNORE)
    @ApiModelProperty(value = "门类id")
    private Category category;

    @ManyToOne
    @JoinColumn(name = "archives_class_id", referencedColumnName = "id")
    @NotFound(action = NotFoundAction.IGNORE)
    @ApiModelProperty(value = "档案分类id")
    private ArchivesClass archivesClass;

    @ApiModelProperty(value = "归档范围名称")
    @Column(name = "scope_name")
    private String scopeName;

    @ApiModelProperty(value = "归档范围编码")
    @Column(name = "scope_code")
    private String scopeCode;

    @ApiModelProperty(value = "保管期限 1.永久 2.定期30年 3.定期10年")
    @Column(name = "retention")
    private String retention;
}
