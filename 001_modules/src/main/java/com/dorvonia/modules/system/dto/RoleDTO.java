/*
 * Carries one role with its data scope, level and description, plus the users who hold it, the
 * menus it can view and the fonds it may access. Fields are set one by one through setters without
 * checks. The collections and the timestamp are shared by reference with the caller.
 */
package com.dorvonia.modules.system.dto;

import java.sql.Timestamp;
import java.util.Set;

public class RoleDTO {
    /**
     * 角色id
     */
    private Long id;

    /**
     * 角色名称
     */
    private String name;

    /**
     * 对应全宗权限
     */
    private String dataScope;

    /**
     * 角色级别或用户级别
     */
    private String level;
    /**
     * 角色描述
     */
    private String description;
    /**
     * 有那些用户具有该角色
     */
    Set<UserDTO> users;
    /**
     * 角色拥有的菜单查看权限
     */
    private Set<MenuDto> menus;

    /**
     * 角色拥有的全宗数据权限
     */
    private Set<FondsDTO> fonds;
    /**
     * 创建角色时间
     */
    private Timestamp createTime;

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDataScope() {
        return this.dataScope;
    }

    public String getLevel() {
        return this.level;
    }

    public String getDescription() {
        return this.description;
    }

    public Set<UserDTO> getUsers() {
        return this.users;
    }

    public Set<MenuDto> getMenus() {
        return this.menus;
    }

    /**
     * FondsDTO does not override equals or hashCode, so a hash-based set here removes only repeats
     * of the same object. Two separate FondsDTO instances with the same id both stay.
     */
    public Set<FondsDTO> getFonds() {
        return this.fonds;
    }

    /**
     * java.sql.Timestamp is mutable and the getter returns the stored instance, so changing that
     * instance changes this role's creation time.
     */
    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDataScope(final String dataScope) {
        this.dataScope = dataScope;
    }

    public void setLevel(final String level) {
        this.level = level;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setUsers(final Set<UserDTO> users) {
        this.users = users;
    }

    public void setMenus(final Set<MenuDto> menus) {
        this.menus = menus;
    }

    public void setFonds(final Set<FondsDTO> fonds) {
        this.fonds = fonds;
    }

    public void setCreateTime(final Timestamp createTime) {
        this.createTime = createTime;
    }
}
