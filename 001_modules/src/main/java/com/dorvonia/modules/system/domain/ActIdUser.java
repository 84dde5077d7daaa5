/*
 * JPA mapping of a user row with six plain columns and no relationships.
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
 * Flowable 身份用户表 act_id_user（由 Flowable 建表；ID_ = 用户名）
 */
@Getter
@Setter
@Entity
@Table(name = "act_id_user")
public class ActIdUser implements Serializable {

    /**
     * No generator is declared, so the id must be set before persisting.
     */
    @Id
    @Column(name = "ID_")
    private String id;

    @Column(name = "REV_")
    private Integer rev;

    @Column(name = "FIRST_")
    private String first;

    @Column(name = "LAST_")
    private String last;

    @Column(name = "EMAIL_")
    private String email;

    /**
     * Stored and read as given; this entity applies no encoding.
     */
    @Column(name = "PWD_")
    private String pwd;
}
