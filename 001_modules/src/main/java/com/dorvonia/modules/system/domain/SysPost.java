/*
 * Maps sys_post rows to posts, each with a name, an ordering number and remarks, and a numeric id
 * generated by the database. User links to posts through the sys_users_post join table on post_id.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "sys_post")
public class SysPost extends BaseEntity implements Serializable{

	/**
	 * With IDENTITY, id stays null until the insert returns the value the database assigned. The
	 * Update-group check requires callers that update a post to supply it.
	 */
	@Id
	@Column(name = "post_id")
	@NotNull(groups = Update.class)
	@ApiModelProperty(value = "ID", hidden = true)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	@Column(name="post_name")
	private String postName;
	
	@Column(name="post_order")
	private Integer postOrder;
	
	@Column(name="post_remarks")
	private String postRemarks;

	public Long getId() {
		return id;
	}

	public String getPostName() {
		return postName;
	}

	public Integer getPostOrder() {
		return postOrder;
	}

	public String getPostRemarks() {
		return postRemarks;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public void setPostOrder(Integer postOrder) {
		this.postOrder = postOrder;
	}

	public void setPostRemarks(String postRemarks) {
		this.postRemarks = postRemarks;
	}
	
	
}
