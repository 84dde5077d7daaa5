/*
 * Records one stored backup file with its name, location, size and a note, under a generated
 * string id. The entity only describes the file; nothing here reads or checks it.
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
 * 数据库备份记录
 */
@Getter
@Setter
@Entity
@Table(name = "sys_basedata_backup")
public class BasedataBackup extends BaseEntity implements Serializable {

    /**
     * Generated by Hibernate's uuid strategy as a 32-character hex string on persist.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @Column(name = "filename")
    @ApiModelProperty(value = "备份文件名")
    private String filename;

    @Column(name = "filepath")
    @ApiModelProperty(value = "备份文件路径")
    private String filepath;

    /**
     * A boxed Long, so an unknown size can be stored as null.
     */
    @Column(name = "filesize")
    @ApiModelProperty(value = "文件大小")
    private Long filesize;

    @Column(name = "remarks")
    @ApiModelProperty(value = "备注")
    private String remarks;
}
