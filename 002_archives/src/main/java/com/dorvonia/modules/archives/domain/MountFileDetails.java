/*
 * JPA entity for one row of mount_file_details, the outcome of attaching a single file within a
 * mount run. Each row points at its parent run through the plain string mountId. There is no
 * mapped relation, so the parent is fetched by a separate query. A row keeps the file name, a
 * numeric result with a free-text reason, and the archive id, number and title the file was tied
 * to. It extends BaseEntity and adds only plain getters and setters, with no checks.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * @Description : 档案挂接-文件级实体类
 **/
@Entity
@Table(name = "mount_file_details")
public class MountFileDetails extends BaseEntity implements Serializable {

    /**
     * The key is a string that Hibernate's "uuid" generator fills in as 32 hexadecimal characters
     * when the entity is first persisted, so new rows should leave it null.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;
    /**
     * 挂接主表主键
     */
    @Column(name = "mount_id")
    @ApiModelProperty(value = "挂接主表主键")
    private String mountId;
    /**
     * 文件名称
     */
    @Column(name = "file_name")
    @ApiModelProperty(value = "文件名称")
    private String fileName;
    /**
     * 挂接结果 1.成功 2.失败
     */
    @Column(name = "mount_result")
    @ApiModelProperty(value = "挂接结果 1.成功 2.失败")
    private Integer mountResult;
    /**
     * 详情
     */
    @Column(name = "reason")
    @ApiModelProperty(value = "详情")
    private String reason;
    /**
     * 档案id
     */
    @Column(name = "archives_id")
    @ApiModelProperty(value = "档案id")
    private String archivesId;
    /**
     * 档号
     */
    @Column(name = "archives_no")
    @ApiModelProperty(value = "档号")
    private String archivesNo;
    /**
     * 题名
     */
    @Column(name = "maintitle")
    @ApiModelProperty(value = "题名")
    private String maintitle;

    public String getId() {
        return id;
    }

    public String getMountId() {
        return mountId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the boxed result code, which is null when the column is empty, so unboxing it or
     * comparing it with == 1 throws a NullPointerException in that case.
     */
    public Integer getMountResult() {
        return mountResult;
    }

    public String getReason() {
        return reason;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public String getArchivesNo() {
        return archivesNo;
    }

    public String getMaintitle() {
        return maintitle;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setMountId(final String mountId) {
        this.mountId = mountId;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * Stores any Integer as given; nothing here limits the value to 1 or 2.
     */
    public void setMountResult(final Integer mountResult) {
        this.mountResult = mountResult;
    }

    public void setReason(final String reason) {
        this.reason = reason;
    }

    public void setArchivesId(final String archivesId) {
        this.archivesId = archivesId;
    }

    public void setArchivesNo(final String archivesNo) {
        this.archivesNo = archivesNo;
    }

    public void setMaintitle(final String maintitle) {
        this.maintitle = maintitle;
    }
}
