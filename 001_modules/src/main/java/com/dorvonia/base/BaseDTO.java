/*
 * Holds the creator and the creation and update times for DTOs; unlike BaseEntity, it has no
 * updateBy field.
 */
package com.dorvonia.base;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * DTO 公共审计字段，与 BaseEntity 对应
 */
@Getter
@Setter
public class BaseDTO implements Serializable {

    private String createBy;

    private Timestamp createTime;

    private Timestamp updateTime;
}
