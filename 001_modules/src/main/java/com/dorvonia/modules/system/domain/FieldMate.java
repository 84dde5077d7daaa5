/*
 * Persists a field-matching rule in table field_mate. Each rule has a name and ties one category
 * to one document library, with a stored count of matched fields. The chained setters that Lombok
 * generates return the entity itself, so a new rule can be built in one expression.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;
import com.dorvonia.modules.archives.domain.Document;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * 规则名称
 */
@Getter
@Setter
@Accessors(chain = true)
@Entity
@Table(name = "field_mate")
@SuppressWarnings("ALL")
public class FieldMate extends BaseEntity implements Serializable {
    /**
     * No generator is declared, so the caller must assign the id before persisting. The not-null
     * check applies only when validating with the BaseEntity.Update group.
     */
    @Id
    @Column(name = "id")
    @NotNull(groups = BaseEntity.Update.class)
    @ApiModelProperty(value = "id", hidden = true)
    private String id;

    @Column(name = "rule_name")
    @ApiModelProperty(value = "规则名称")
    private String ruleName;

    /**
     * If category_id or document_id points at a missing row, Hibernate leaves the field null on
     * load instead of failing.
     */
    @ManyToOne(targetEntity = Category.class)
    @ApiModelProperty(value = "门类id")
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name="category_id", referencedColumnName="id")
    private Category categoryId;

    @ManyToOne(targetEntity = com.dorvonia.modules.archives.domain.Document.class)
    @ApiModelProperty(value = "文件库id")
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name="document_id", referencedColumnName="id")
    private Document documentId;

    @Column(name = "mate_num")
    @ApiModelProperty(value = "对应数量")
    private Integer mateNum;

}
