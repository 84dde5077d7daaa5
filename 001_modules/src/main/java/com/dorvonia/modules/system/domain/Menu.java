/*
 * Maps a navigation menu entry in sys_menu: title, component name, path, icon, sort order, type,
 * display flags and a permission string. Menus form a tree through the plain pid value rather than
 * a mapped parent, and subCount is stored as a column beside it.
 */
package com.dorvonia.modules.system.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "sys_menu")
@SuppressWarnings("ALL")
public class Menu extends BaseEntity implements Serializable {

	@Id
	@Column(name = "menu_id")
	@NotNull(groups = BaseEntity.Update.class)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@ApiModelProperty(value = "ID", hidden = true)
	private Long id;

	/**
	 * Role owns this many-to-many through its menus field, so role assignments must be changed
	 * from the Role side. Fastjson skips this set when writing JSON.
	 */
	@JSONField(serialize = false)
	@ManyToMany(mappedBy = "menus")
	@ApiModelProperty(value = "菜单角色")
	private Set<Role> roles;

    @Column(name = "pid")
    @ApiModelProperty(value = "上级菜单ID")
    private Long pid;

    @Column(name = "sub_count")
    @ApiModelProperty(value = "子菜单数目")
    private Integer subCount;

	@Column(name = "type")
    @ApiModelProperty(value = "菜单类型")
	private Integer type;

	@Column(name = "title")
    @ApiModelProperty(value = "菜单标题")
	private String title;

	@Column(name = "name")
    @ApiModelProperty(value = "组件名称")
	private String name;

	@Column(name = "component")
    @ApiModelProperty(value = "组件")
	private String component;

	@Column(name = "menu_sort")
	@ApiModelProperty(value = "排序")
	private Integer menuSort;

	@Column(name = "icon")
    @ApiModelProperty(value = "图标")
	private String icon;

	@Column(name = "path")
    @ApiModelProperty(value = "链接地址")
	private String path;

	/**
	 * Starts false on new instances, whereas cache and hidden below start null.
	 */
	@Column(name = "i_frame")
    @ApiModelProperty(value = "外链菜单")
	private Boolean iFrame = false;

    /**
     * The bit(1) default 0 only shapes generated schema and applies only to inserts that omit the
     * column. The column name is taken from the field name.
     */
    @Column(columnDefinition="bit(1) default 0")
    @ApiModelProperty(value = "缓存")
	private Boolean cache;

	@Column(columnDefinition="bit(1) default 0")
    @ApiModelProperty(value = "是否隐藏")
	private Boolean hidden;

	@ApiModelProperty(value = "权限标识")
	private String permission;

}
