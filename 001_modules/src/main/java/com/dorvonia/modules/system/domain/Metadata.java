/*
 * Maps a metadata standard record in sys_metadata. It holds a name, the category, number, name and
 * range of the referenced standard, a default flag and an ordering value. Records nest through the
 * plain parentsId value. Each record owns a set of MetadataInfo elements, which point back through
 * their metadata field.
 */
package com.dorvonia.modules.system.domain;

import com.alibaba.fastjson.annotation.JSONField;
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
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "sys_metadata")
@SuppressWarnings("ALL")
public class Metadata extends BaseEntity implements Serializable {

    /**
     * The column is spelled metedata_id, and the database assigns it on insert.
     */
    @Id
    @Column(name = "metedata_id")
    @NotNull(groups = BaseEntity.Update.class)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ApiModelProperty(value = "ID", hidden = true)
    private Long id;

    @Column(name = "parents_id")
    @ApiModelProperty(value = "父id")
    private Long parentsId;

    @Column(name = "metadata_name")
    @ApiModelProperty(value = "元数据名称")
    private String metadataName;

    @Column(name = "metadata_type")
    @ApiModelProperty(value = "参照标准类别")
    private String metadataType;

    @Column(name = "metadata_standard_number")
    @ApiModelProperty(value = "参照标准号")
    private String metadataStandardNumber;

    @Column(name = "metadata_standard_name")
    @ApiModelProperty(value = "参照标准名")
    private String metadataStandardName;

    @Column(name = "metadata_standard_range")
    @ApiModelProperty(value = "标准范围说明")
    private String metadataStandardRange;

    /**
     * A Boolean flag stored in is_default. isSequence below is an Integer ordering value despite
     * its prefix.
     */
    @Column(name = "is_default")
    @ApiModelProperty(value = "标准范围说明")
    private Boolean isDefault;

    @Column(name = "is_sequence")
    @ApiModelProperty(value = "排序")
    private Integer isSequence;

    /**
     * Persisting or removing a Metadata also persists or removes the infos in this set, but rows
     * are linked only when each MetadataInfo's metadata field is set. The set is hidden from
     * fastjson output and the API docs, so serializing a record does not touch this lazy
     * collection.
     */
    @OneToMany(mappedBy="metadata",cascade={CascadeType.PERSIST, CascadeType.REMOVE})
    @JSONField(serialize = false)
    @ApiModelProperty(value = "元数据详情", hidden = true)
    private Set<MetadataInfo> metadataInfos;
}
