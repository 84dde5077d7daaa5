/*
 * JPA entity for the sys_log rows written by the @Log aspect. Each row records who called which
 * method, with which arguments and from which IP. ERROR rows also carry the stack trace as bytes,
 * while INFO rows leave it null. The database generates log_id, and Hibernate sets create_time on
 * insert.
 */
package com.dorvonia.domain;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * 操作日志 / 报错日志（log_type：INFO 操作日志，ERROR 报错日志），由 @Log 切面写入
 */
@Entity
@Getter
@Setter
@Table(name = "sys_log")
public class Log implements Serializable {

    /**
     * With IDENTITY generation, the id is known only after the insert has run.
     */
    @Id
    @Column(name = "log_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 日志类型 INFO / ERROR */
    @Column(name = "log_type")
    private String logType;

    /** 操作用户 */
    @Column(name = "username")
    private String username;

    /** 描述（@Log 的 value） */
    @Column(name = "description")
    private String description;

    /** 接口地址（@Log 的 apiAddress） */
    @Column(name = "api_address")
    private String apiAddress;

    /** 方法名 */
    @Column(name = "method")
    private String method;

    /** 参数 */
    @Column(name = "params", columnDefinition = "longtext")
    private String params;

    /** 请求ip */
    @Column(name = "request_ip")
    private String requestIp;

    /** 异常详细 */
    @Lob
    @Column(name = "exception_detail")
    private byte[] exceptionDetail;

    /** 创建日期 */
    @CreationTimestamp
    @Column(name = "create_time", updatable = false)
    private Timestamp createTime;
}
