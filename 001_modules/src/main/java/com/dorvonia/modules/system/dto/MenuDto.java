/*
 * Transfer form of a menu entry, converted to and from Menu by the mapper beans. Every field is
 * boxed, so null means absent rather than zero or false. Lombok names the iFrame accessors
 * getIFrame and setIFrame, the names the mappers call.
 */
package com.dorvonia.modules.system.dto;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * 菜单（角色菜单权限）
 */
@Getter
@Setter
public class MenuDto {

    /**
     * A Long like pid, so a child's pid compares directly against a parent's id.
     */
    private Long id;

    /**
     * 上级菜单ID
     */
    private Long pid;

    /**
     * 子菜单数目
     */
    private Integer subCount;

    /**
     * 菜单类型
     */
    private Integer type;

    /**
     * 菜单标题
     */
    private String title;

    /**
     * 组件名称
     */
    private String name;

    /**
     * 组件
     */
    private String component;

    /**
     * 排序
     */
    private Integer menuSort;

    /**
     * 图标
     */
    private String icon;

    /**
     * 链接地址
     */
    private String path;

    /**
     * 外链菜单
     */
    private Boolean iFrame;

    /**
     * 缓存
     */
    private Boolean cache;

    /**
     * 是否隐藏
     */
    private Boolean hidden;

    /**
     * 权限标识
     */
    private String permission;

    private Timestamp createTime;
}
