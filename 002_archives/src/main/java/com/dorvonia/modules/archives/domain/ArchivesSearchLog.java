/*
 * JPA entity for table archives_search_log, where each row records one search: the term entered,
 * who ran it, the fonds id it ran under, and when.
 */
package com.dorvonia.modules.archives.domain;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "archives_search_log")
@Getter
@Setter
public class ArchivesSearchLog implements Serializable{
    /**
     * The database's identity column assigns this Integer key on insert, so it stays null until
     * the entity is saved and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "search")
    @ApiModelProperty(value = "检索词")
    private String search;

    @Column(name = "create_by")
    @ApiModelProperty(value = "检索人")
    private String createBy;

    @Column(name = "fonds_id")
    @ApiModelProperty(value = "全宗id")
    private String fondsId;

    /**
     * Held as java.sql.Timestamp. Nothing in this class sets it, so it stays null unless a caller
     * assigns it before saving.
     */
    @Column(name = "create_time")
    @ApiModelProperty(value = "检索人")
    private Timestamp createTime;
}
