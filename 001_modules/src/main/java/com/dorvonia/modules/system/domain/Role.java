/*
 * JPA entity for a role in sys_role that ties users, menus and fonds together and carries the
 * role's data scope, level and audit stamps. Menus and fonds are owned here through join tables
 * and loaded eagerly, while users are owned by the User side. It does not extend BaseEntity but
 * declares its own audit fields, which fastjson and Jackson serialize under different names.
 */
package com.dorvonia.modules.system.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dorvonia.utils.enums.DataScopeEnum;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.LastModifiedBy;

/**
 * @Description 角色
 */
@Entity
@Table(name = "sys_role")
public class Role implements Serializable {

    /**
     * The database identity column assigns the value on insert; the NotNull rule names the nested
     * Role.Update group, so it applies only when that group is validated.
     */
    @Id
    @Column(name = "role_id")
    @NotNull(groups = {Update.class})
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ApiModelProperty(value = "ID")
    private Long id;

    /**
     * Inverse side of the mapping owned by User.roles, so changing this set alone writes no join
     * rows; fastjson skips it when serializing a role.
     */
    @JSONField(serialize = false)
    @ManyToMany(mappedBy = "roles")
    @ApiModelProperty(value = "用户",hidden = true)
    private Set<User> users;

    /**
     * Owning side: the set is written to sys_roles_menus as role_id/menu_id pairs when the role is
     * saved, and it is loaded together with the role.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "sys_roles_menus",
            joinColumns = {@JoinColumn(name = "role_id",referencedColumnName = "role_id")},
            inverseJoinColumns = {@JoinColumn(name = "menu_id",referencedColumnName = "menu_id")})
    @ApiModelProperty(value = "菜单",hidden = true)
    private Set<Menu> menus;


    /**
     * Same owning, eager pattern as menus, using sys_roles_fonds with fonds_id.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "sys_roles_fonds",
        joinColumns = {@JoinColumn(name = "role_id",referencedColumnName = "role_id")},
        inverseJoinColumns = {@JoinColumn(name = "fonds_id",referencedColumnName = "fonds_id")})
    @ApiModelProperty(value = "全宗",hidden = true)
    private Set<Fonds> fonds;

    @NotBlank
    @Column(name = "name")
    @ApiModelProperty(value = "名称")
    private String name;

    /**
     * A newly built role starts with the THIS_LEVEL value of DataScopeEnum.
     */
    @Column(name = "data_scope")
    @ApiModelProperty(value = "数据权限，全部 、 本级 、 自定义")
    private String dataScope = DataScopeEnum.THIS_LEVEL.getValue();

    /**
     * Defaults to 3; per its description a smaller number means a higher level.
     */
    @Column(name = "level")
    @ApiModelProperty(value = "级别，数值越小，级别越大")
    private Integer level = 3;

    /**
     * No Column annotation, so JPA maps it to a column with the default name description.
     */
    @ApiModelProperty(value = "描述")
    private String description;

    /**
     * Filled only where Spring Data auditing is wired to this entity, and left out of UPDATE
     * statements so it keeps its first value; fastjson uses createBy while Jackson reads and
     * writes create_by.
     */
    @CreatedBy
    @Column(name = "create_by", updatable = false)
    @ApiModelProperty(value = "创建人",hidden = true)
    @JSONField(name = "createBy")
    @JsonProperty(value = "create_by")
    private String createBy;

    @LastModifiedBy
    @Column(name = "update_by")
    @ApiModelProperty(value = "更新人",hidden = true)
    @JSONField(name = "updatedBy")
    @JsonProperty(value = "update_by")
    private String updatedBy;

    /**
     * Hibernate fills createTime on insert and never updates it; updateTime below is refreshed by
     * Hibernate whenever the row is updated.
     */
    @CreationTimestamp
    @Column(name = "create_time",updatable = false)
    @ApiModelProperty(value = "创建时间")
    @JSONField(name = "createTime")
    @JsonProperty(value = "create_time")
    private Timestamp createTime;

    @UpdateTimestamp
    @Column(name = "update_time")
    @ApiModelProperty(value = "更新时间",hidden = true)
    @JSONField(name = "updateTime")
    @JsonProperty(value = "update_time")
    private Timestamp updateTime;

    /**
     * Reflects over the declared fields of the runtime class, forcing access and appending each
     * name and value, so the lazy users set is read too. Any exception, such as a lazy collection
     * that cannot load outside a session, ends the loop and appends a fixed error text after the
     * fields already written.
     */
    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        Field[] fields = this.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                builder.append(f.getName(), f.get(this)).append("\n");
            }
        } catch (Exception e) {
            builder.append("toString builder encounter an error");
        }
        return builder.toString();
    }

    public Long getId() {
        return id;
    }

    public Set<User> getUsers() {
        return users;
    }

    public Set<Menu> getMenus() {
        return menus;
    }

    public Set<Fonds> getFonds() {
        return fonds;
    }

    public String getName() {
        return name;
    }

    public String getDataScope() {
        return dataScope;
    }

    public Integer getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUsers(Set<User> users) {
        this.users = users;
    }

    public void setMenus(Set<Menu> menus) {
        this.menus = menus;
    }

    public void setFonds(Set<Fonds> fonds) {
        this.fonds = fonds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty(value = "create_by")
    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    @JsonProperty(value = "update_by")
    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    @JsonProperty(value = "create_time")
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    @JsonProperty(value = "update_time")
    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Empty annotation types used as Bean Validation group markers; the NotNull rule on id names
     * Update.
     */
    public @interface Create {
    }

    public @interface Update {
    }
}
