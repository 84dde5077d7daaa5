/*
 * JPA entity for archives_operate_log, one row per recorded action on an archive. Each row holds
 * the archive's id, the kind of action as an integer code, and free-text opinion and remarks.
 * Hibernate reads the fields directly because the @Id sits on a field.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * @Description: 档案操作日志表
 */
@Entity
@Table(name = "archives_operate_log")
public class ArchivesOperateLog extends BaseEntity implements Serializable {

    /**
     * The database assigns the key through an identity column. The id stays null until the row is
     * inserted, and callers should not set it on new rows.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ApiModelProperty("档案id")
    @Column(name = "archives_id")
    private String archivesId;

    /**
     * The API description lists codes 1 to 18. Nothing here checks that range, so an unknown or
     * null code is persisted unchanged.
     */
    @ApiModelProperty("1.归档 2.退回 3.开放 4.销毁 5.赋权 6.在线 7.离线 8.新增 9.编辑 10.删除 " +
            "11.装盒 12.拆盒 13.标签绑定 14.标签解绑 15.入库 16.出库 17.附件新增 18.附件删除")
    @Column(name = "operate_type")
    private Integer operateType;

    @ApiModelProperty("处理意见")
    @Column(name = "opinion")
    private String opinion;

    @ApiModelProperty("备注")
    @Column(name = "remarks")
    private String remarks;

    public Integer getId() {
        return this.id;
    }

    public String getArchivesId() {
        return this.archivesId;
    }

    public Integer getOperateType() {
        return this.operateType;
    }

    public String getOpinion() {
        return this.opinion;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setArchivesId(final String archivesId) {
        this.archivesId = archivesId;
    }

    public void setOperateType(final Integer operateType) {
        this.operateType = operateType;
    }

    public void setOpinion(final String opinion) {
        this.opinion = opinion;
    }

    public void setRemarks(final String remarks) {
        this.remarks = remarks;
    }
}
