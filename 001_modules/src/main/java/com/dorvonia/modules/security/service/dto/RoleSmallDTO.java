package com.dorvonia.modules.security.service.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 角色简要信息（用户详情、权限判断用）
 */
@Getter
@Setter
public class RoleSmallDTO {

    /**
     * 角色id
     */
    private Long id;

    /**
     * 角色名称
     */
    private String name;

    /**
     * 数据权限
     */
    private String dataScope;

    /**
     * 角色级别
     */
    private Integer level;
}
