/*
 * Maps one element of a metadata standard in sys_metadata_info, with its code, element name,
 * common field name, display label and ordering. It owns the link to its Metadata through
 * metadata_id. It can also nest under another element through the plain infoParentId value.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "sys_metadata_info")
public class MetadataInfo {

    /**
     * Uses BaseEntity's Update validation group without extending BaseEntity. The database assigns
     * the id on insert.
     */
    @Id
    @Column(name = "info_id")
    @NotNull(groups = BaseEntity.Update.class)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ApiModelProperty(value = "ID", hidden = true)
    private Long id;

    @Column(name = "info_parent_id")
    @ApiModelProperty(value = "元数据父id")
    private Long infoParentId;

    /**
     * Setting this field is what writes metadata_id. Because it is lazy, it loads on first access
     * and needs an open session at that point.
     */
    @ManyToOne(fetch= FetchType.LAZY)
    @JoinColumn(name="metadata_id")
    @ApiModelProperty(value = "元数据")
    private Metadata metadata;

    @Column(name = "info_code")
    @ApiModelProperty(value = "编号")
    private String infoCode;

    @Column(name = "info_name")
    @ApiModelProperty(value = "元数据元素")
    private String infoName;

    @Column(name = "field_name")
    @ApiModelProperty(value = "常用字段名称")
    private String fieldName;

    @Column(name = "field_cn_name")
    @ApiModelProperty(value = "常用字段标识")
    private String fieldCnName;

    @Column(name = "is_sequence")
    @ApiModelProperty(value = "排序")
    private Integer isSequence;

}
