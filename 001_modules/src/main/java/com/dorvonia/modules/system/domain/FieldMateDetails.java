/*
 * Stores one line of a field-matching rule in table field_mate_details. Each row pairs a
 * category-library field with a document-library field and points back to its parent FieldMate
 * through pid. All three links are many-to-one, so one rule can have many such pairs, yet the
 * parent entity holds no collection of them.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.DocumentDictionary;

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
import lombok.experimental.Accessors;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * 规则名称-对应字段
 */
@Getter
@Setter
@Accessors(chain = true)
@Entity
@Table(name = "field_mate_details")
@SuppressWarnings("ALL")
public class FieldMateDetails implements Serializable {
    /**
     * Hibernate's uuid strategy fills in a 32-character hexadecimal string on persist, so leave
     * the id unset when creating a row.
     */
    @Id
    @Column(name = "id")
    @ApiModelProperty(value = "id", hidden = true)
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ManyToOne(targetEntity = com.dorvonia.modules.system.domain.FieldMate.class)
    @ApiModelProperty(value = "主表id")
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name="pid", referencedColumnName="id")
    private FieldMate pid;

    @ManyToOne(targetEntity = com.dorvonia.modules.archives.domain.ArchivesDictionary.class)
    @ApiModelProperty(value = "门类库字段id")
    @JoinColumn(name="category_field_id",referencedColumnName="id")
    private ArchivesDictionary categoryFieldId;

    @ManyToOne(targetEntity = com.dorvonia.modules.archives.domain.DocumentDictionary.class)
    @ApiModelProperty(value = "文件库字段id")
    @JoinColumn(name="document_field_id",referencedColumnName="id")
    private DocumentDictionary documentFieldId;


    /**
     * JPA needs a no-argument constructor to instantiate the entity when reading rows.
     */
    public FieldMateDetails() {
    }

}
