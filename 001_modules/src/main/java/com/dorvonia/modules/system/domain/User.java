/*
 * Maps sys_user rows: login name and password, profile and avatar data, an enabled flag, an admin
 * flag and a password-reset time. It also links each user to roles, posts, a fonds and a
 * department. Roles and posts are loaded through join tables each time a user is fetched, while
 * fonds and dept come from single foreign-key columns. All methods are plain accessors with no
 * checks. Bean validation requires a non-blank username and nick name and a non-null enabled flag,
 * and additionally requires id under the Update group.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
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
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "sys_user")
public class User extends BaseEntity implements Serializable {

	/**
	 * Generated by the database on insert, so a new User has a null id until it is saved.
	 */
	@Id
	@Column(name = "user_id")
	@NotNull(groups = Update.class)
	@ApiModelProperty(value = "ID", hidden = true)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * EAGER fetch loads every role of the user together with the user. Any query returning many
	 * users therefore also loads all of their role sets. Links are stored as rows of
	 * sys_users_roles keyed by user_id and role_id.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@ApiModelProperty(value = "用户角色")
	@JoinTable(name = "sys_users_roles", joinColumns = { @JoinColumn(name = "user_id", referencedColumnName = "user_id") }, inverseJoinColumns = { @JoinColumn(name = "role_id", referencedColumnName = "role_id") })
	private Set<Role> roles;
	
	@ManyToMany(fetch = FetchType.EAGER)
	@ApiModelProperty(value = "用户岗位")
	@JoinTable(name = "sys_users_post", joinColumns = { @JoinColumn(name = "user_id", referencedColumnName = "user_id") }, inverseJoinColumns = { @JoinColumn(name = "post_id", referencedColumnName = "post_id") })
	private Set<SysPost> posts;

	/**
	 * No fetch type is given, so the JPA default for many-to-one applies and the fonds is loaded
	 * with the user. A null fonds_id leaves this field null.
	 */
	@ManyToOne
	@JoinColumn(name = "fonds_id")
	@ApiModelProperty(value = "用户全宗")
	private Fonds fonds;

	@ManyToOne
	@JoinColumn(name = "dept_id")
	@ApiModelProperty(value = "用户部门")
	private Depts dept;
	
	@NotBlank
	@Column(name = "username")
	@ApiModelProperty(value = "用户名称")
	private String username;

	/**
	 * Stored exactly as set. This class does not encode or transform it, so whatever the caller
	 * passes is what reaches the column.
	 */
	@Column(name = "password")
	@ApiModelProperty(value = "密码")
	private String password;

	@NotBlank
	@Column(name = "nick_name")
	@ApiModelProperty(value = "用户昵称")
	private String nickName;

	@Column(name = "gender")
	@ApiModelProperty(value = "用户性别")
	private String gender;

	@Column(name = "phone")
	@ApiModelProperty(value = "电话号码")
	private String phone;

	@Column(name = "email")
	@ApiModelProperty(value = "邮箱")
	private String email;
	
	/**
	 * 头像真实名称
	 */
	@Column(name = "avatar_name")
	@ApiModelProperty(value = "头像真实名称", hidden = true)
	private String avatarName;

	/**
	 * 头像存储的路径
	 */
	@Column(name = "avatar_path")
	@ApiModelProperty(value = "头像存储的路径", hidden = true)
	private String avatarPath;

	@NotNull
	@ApiModelProperty(value = "是否启用")
	private Boolean enabled;
	
	/**
	 * 用户类型
	 */
	@Column(name = "is_admin")
	@ApiModelProperty(value = "是否为admin账号", hidden = true)
	private Boolean isAdmin = false;

	/**
	 * This class only holds the value. setPassword does not touch it, so callers that change the
	 * password must set it themselves.
	 */
	@Column(name = "pwd_reset_time")
	@ApiModelProperty(value = "最后修改密码的时间", hidden = true)
	private Date pwdResetTime;

	public Long getId() {
		return id;
	}

	/**
	 * Returns the field itself, not a copy. Adding to or removing from it changes this user's role
	 * links, which are written for a managed entity when changes are flushed.
	 */
	public Set<Role> getRoles() {
		return roles;
	}

	public Set<SysPost> getPosts() {
		return posts;
	}

	public Fonds getFonds() {
		return fonds;
	}

	public Depts getDept() {
		return dept;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getNickName() {
		return nickName;
	}

	public String getGender() {
		return gender;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatarName() {
		return avatarName;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public Boolean getIsAdmin() {
		return isAdmin;
	}

	public Date getPwdResetTime() {
		return pwdResetTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Replaces the whole set. Because User owns the join table, the sys_users_roles rows follow
	 * the new set when a managed user is flushed.
	 */
	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	public void setPosts(Set<SysPost> posts) {
		this.posts = posts;
	}

	public void setFonds(Fonds fonds) {
		this.fonds = fonds;
	}

	public void setDept(Depts dept) {
		this.dept = dept;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAvatarName(String avatarName) {
		this.avatarName = avatarName;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The field starts as false on a new instance, so an unset flag reads false rather than null.
	 * Passing null here still stores null.
	 */
	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setPwdResetTime(Date pwdResetTime) {
		this.pwdResetTime = pwdResetTime;
	}
	
	
}
