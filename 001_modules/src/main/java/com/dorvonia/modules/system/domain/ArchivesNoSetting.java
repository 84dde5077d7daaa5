/*
 * JPA entity for rows of archives_no_setting. Each row names one field of a category by display
 * name, column name and dictionary id, and gives its sequence position and the connector string
 * stored with it. Equality and hashing are value-based over its own seven columns.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * 档号设置
 */
@Entity
@Getter
@Setter
@Table(name = "archives_no_setting")
public class ArchivesNoSetting extends BaseEntity implements Serializable {

    /**
     * No generator is declared, so the id must be set before persisting. The not-null check
     * applies only when validation runs with the Update group.
     */
    @Id
    @Column(name = "id")
    @NotNull(groups = Update.class)
    @ApiModelProperty(value = "ID", hidden = true)
    private String id;

    @ApiModelProperty(value = "列名")
    @Column(name = "field_cn_name")
    private String fieldCnName;

    @ApiModelProperty(value = "字段名")
    @Column(name = "field_name")
    private String fieldName;

    @ApiModelProperty(value = "连接符")
    @Column(name = "connector")
    private String connector;

    @ApiModelProperty(value = "")
    @Column(name = "sequence")
    private Integer sequence;

    @ApiModelProperty(value = "门类id")
    @Column(name = "category_id")
    private String categoryId;

    @ApiModelProperty(value = "字段字典表id")
    @Column(name = "dictionary_id")
    private String dictionaryId;

    /**
     * Compares all seven columns declared here but no BaseEntity fields. Because it uses getClass,
     * an instance of a subclass never equals an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArchivesNoSetting that = (ArchivesNoSetting) o;
        return Objects.equals(id, that.id) &&
            Objects.equals(fieldCnName, that.fieldCnName) &&
            Objects.equals(fieldName, that.fieldName) &&
            Objects.equals(connector, that.connector) &&
            Objects.equals(sequence, that.sequence) &&
            Objects.equals(categoryId, that.categoryId) &&
            Objects.equals(dictionaryId, that.dictionaryId);
    }

    /**
     * Built from the same fields as equals, so equal objects hash alike. Changing any of those
     * fields while the object sits in a hash-based collection leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, fieldCnName, fieldName, connector, sequence, categoryId, dictionaryId);
    }
}
