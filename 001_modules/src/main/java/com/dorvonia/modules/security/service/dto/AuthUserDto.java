/*
 * Lombok @Data generates accessors, equals, hashCode and toString for both fields.
 */
package com.dorvonia.modules.security.service.dto;

import lombok.Data;

/**
 * 登录请求：用户名与 RSA 公钥加密（base64）后的密码
 */
@Data
public class AuthUserDto {

    private String username;

    private String password;
}
