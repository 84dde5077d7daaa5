/*
 * Shared audit columns for entities. AuditingEntityListener fills create_by and update_by from the
 * AuditorAware bean, and Hibernate stamps create_time and update_time. The creator and creation
 * time are not updatable, so later saves keep their first values.
 */
package com.dorvonia.base;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * 实体公共审计字段：创建人、更新人由 JPA 审计填入当前用户，创建、更新时间由 Hibernate 填入
 */
@Getter
@Setter
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public class BaseEntity implements Serializable {

    @CreatedBy
    @Column(name = "create_by", updatable = false)
    @ApiModelProperty(value = "创建人", hidden = true)
    private String createBy;

    /**
     * The auditing listener refreshes this on every save; it is null when no user is logged in.
     */
    @LastModifiedBy
    @Column(name = "update_by")
    @ApiModelProperty(value = "更新人", hidden = true)
    private String updateBy;

    @CreationTimestamp
    @Column(name = "create_time", updatable = false)
    @ApiModelProperty(value = "创建时间", hidden = true)
    private Timestamp createTime;

    /**
     * Hibernate sets this on insert and refreshes it on every update.
     */
    @UpdateTimestamp
    @Column(name = "update_time")
    @ApiModelProperty(value = "更新时间", hidden = true)
    private Timestamp updateTime;

    /** 校验分组：更新 */
    public interface Update {
    }
}
