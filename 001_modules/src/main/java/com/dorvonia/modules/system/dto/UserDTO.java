/*
 * Transfer form of a user, carrying roles as RoleSmallDTO and the department as DeptsDTO.
 * JwtUserDto reads username, password and enabled from it and treats a null enabled as disabled.
 * Every field is a boxed value or a reference, so any of them may be null.
 */
package com.dorvonia.modules.system.dto;

import com.dorvonia.modules.security.service.dto.RoleSmallDTO;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户；id 为 Integer（User.id 为 Long）
 */
@Getter
@Setter
public class UserDTO {

    /**
     * 用户id
     */
    private Integer id;

    /**
     * 用户角色
     */
    private Set<RoleSmallDTO> roles;

    /**
     * 用户部门
     */
    private DeptsDTO dept;

    /**
     * 用户名称
     */
    private String username;

    /**
     * 密码
     */
    private String password;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * 用户性别
     */
    private String gender;

    /**
     * 电话号码
     */
    private String phone;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 头像真实名称
     */
    private String avatarName;

    /**
     * 头像存储的路径
     */
    private String avatarPath;

    /**
     * 是否启用
     */
    private Boolean enabled;

    /**
     * 是否为admin账号
     */
    private Boolean isAdmin;

    /**
     * 最后修改密码的时间
     */
    private Date pwdResetTime;

    /**
     * A Timestamp, unlike pwdResetTime, which is declared as java.util.Date.
     */
    private Timestamp createTime;
}
