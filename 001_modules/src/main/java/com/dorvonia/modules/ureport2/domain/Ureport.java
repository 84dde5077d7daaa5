/*
 * JPA entity for the sys_ureport table, one report definition per row: a string id, a name, the
 * report XML in a longtext column, and create and update timestamps, with Lombok supplying
 * accessors.
 */
package com.dorvonia.modules.ureport2.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * UReport2 报表文件（MysqlReportProvider 读写，id 为去掉 '-' 的 UUID）
 */
@Getter
@Setter
@Entity
@Table(name = "sys_ureport")
public class Ureport implements Serializable {

    @Id
    @Column(name = "id")
    private String id;

    @Column(name = "name")
    private String name;

    /**
     * 报表 XML 内容
     */
    @Lob
    @Column(name = "content", columnDefinition = "longtext")
    private String content;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
