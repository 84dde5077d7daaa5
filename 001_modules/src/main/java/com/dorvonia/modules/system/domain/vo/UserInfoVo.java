/*
 * Lombok @Data holder for a user id and four editable profile fields.
 */
package com.dorvonia.modules.system.domain.vo;

import lombok.Data;

/**
 * 个人中心：修改本人资料
 */
@Data
public class UserInfoVo {
    private Long userId;
    private String nickName;
    private String phone;
    private String email;
    private String gender;
}
