/*
 * Entity for sys_login_log. Unlike Log, its id is a string that the caller assigns before save
 * instead of the database generating it. Hibernate sets create_time on insert.
 */
package com.dorvonia.domain;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * 登录日志，每次登录尝试写一行
 */
@Entity
@Getter
@Setter
@Table(name = "sys_login_log")
public class LoginLog implements Serializable {

    /**
     * No generator is declared, so the id must be set before save; AuthController uses a NanoId.
     */
    @Id
    @Column(name = "id")
    private String id;

    /** 登录账号 */
    @Column(name = "username")
    private String username;

    /** 登录ip */
    @Column(name = "ip")
    private String ip;

    /** 状态：成功 / 失败 */
    @Column(name = "status")
    private String status;

    /** 描述 */
    @Column(name = "description")
    private String description;

    /** 登录时间 */
    @CreationTimestamp
    @Column(name = "create_time", updatable = false)
    private Timestamp createTime;
}
