/*
 * Maps a fonds record in sys_fonds, holding its number, its full and abbreviated names with their
 * initials, a status, remarks and a sort order. Each fonds links to categories through the join
 * table sys_fonds_category. It is also the inverse side of departments and users, which point at
 * it through their own fonds field. Loading a fonds fetches its categories at once, while
 * departments and users stay lazy.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "sys_fonds")
@SuppressWarnings("ALL")
public class Fonds extends BaseEntity implements Serializable {
	/**
	 * The database assigns the id on insert, so it is null until then. That is why the not-null
	 * check is limited to the Update group.
	 */
	@Id
	@Column(name = "fonds_id")
	@NotNull(groups = BaseEntity.Update.class)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@ApiModelProperty(value = "ID", hidden = true)
	private Integer id;

	@Column(name = "fonds_no")
    @ApiModelProperty(value = "全宗号")
	private String fondsNo;

	@Column(name = "fonds_name")
    @ApiModelProperty(value = "全宗名称")
	private String fondsName;

	@Column(name = "fonds_name_py")
    @ApiModelProperty(value = "全宗名称首字母")
	private String fondsNamePy;

	@Column(name = "fonds_name_abbr")
    @ApiModelProperty(value = "全宗简写")
	private String fondsNameAbbr;

	@Column(name = "fonds_name_abbr_py")
    @ApiModelProperty(value = "全宗简写首字母")
	private String fondsNameAbbrPy;

	@Column(name = "fonds_status")
    @ApiModelProperty(value = "全宗状态")
	private Integer fondsStatus;

	@Column(name = "fonds_remarks")
    @ApiModelProperty(value = "备注")
	private String fondsRemarks;

	@Column(name = "fonds_orders")
    @ApiModelProperty(value = "排序")
	private Integer fondsOrders;

	/**
	 * This side owns the join table. Adding or removing Category entries here is what inserts or
	 * deletes sys_fonds_category rows.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@ApiModelProperty(value = "关联门类")
	@JoinTable(name = "sys_fonds_category",
			joinColumns = {@JoinColumn(name = "fonds_id", referencedColumnName = "fonds_id")},
			inverseJoinColumns = {@JoinColumn(name = "category_id", referencedColumnName = "id")})
	private Set<Category> categorys;

	/**
	 * Because this set is mapped by the child's fonds field, editing the set alone writes nothing;
	 * the child's fonds must be set as well. Persisting or removing a fonds carries over to the
	 * depts and users held in these sets.
	 */
	@OneToMany(mappedBy="fonds",cascade={CascadeType.PERSIST, CascadeType.REMOVE})
	private Set<Depts> depts;

	@OneToMany(mappedBy="fonds",cascade={CascadeType.PERSIST, CascadeType.REMOVE})
	private Set<User> users;

}
