/*
 * JPA mapping of a group row; all four columns are plain values with no relationships.
 */
package com.dorvonia.modules.system.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Flowable 身份组表 act_id_group（由 Flowable 建表；ID_ = 岗位id）
 */
@Getter
@Setter
@Entity
@Table(name = "act_id_group")
public class ActIdGroup implements Serializable {

    /**
     * Assigned, not generated, so the caller must set it before persisting.
     */
    @Id
    @Column(name = "ID_")
    private String id;

    @Column(name = "REV_")
    private Integer rev;

    @Column(name = "NAME_")
    private String name;

    @Column(name = "TYPE_")
    private String type;
}
