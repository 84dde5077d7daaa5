/*
 * Link row joining a category to one searchable field, stored as two id strings with a generated
 * id. Neither id is a JPA association, so JPA does not cascade or validate them, and this mapping
 * declares nothing that prevents duplicate pairs.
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
 * 门类检索字段关联（field_id = sys_dictionary.dictionary_id）
 */
@Getter
@Setter
@Entity
@Table(name = "category_screen")
public class CategoryScreen extends BaseEntity implements Serializable {

    /**
     * Hibernate's uuid strategy produces a 32-character hex string on persist.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @Column(name = "category_id")
    @ApiModelProperty(value = "门类id")
    private String categoryId;

    @Column(name = "field_id")
    @ApiModelProperty(value = "字段id")
    private String fieldId;
}
