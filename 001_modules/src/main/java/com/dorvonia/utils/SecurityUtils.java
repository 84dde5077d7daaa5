/*
 * Reads the logged-in user from Spring Security's context. Both public accessors go through
 * getCurrentUser, which raises BaseException when no user is present.
 */
package com.dorvonia.utils;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.security.service.dto.JwtUserDto;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 当前登录用户（来自安全上下文，由令牌过滤器放入）
 */
public class SecurityUtils {

    /**
     * 获取当前登录的用户名
     */
    public static String getCurrentUsername() {
        return getCurrentUser().getUsername();
    }

    /**
     * 获取当前登录的用户id
     */
    public static Long getCurrentUserId() {
        Integer id = getCurrentUser().getUser().getId();
        // The stored id is an Integer; a null id passes through as null instead of failing on
        // unboxing.
        return id == null ? null : id.longValue();
    }

    private static JwtUserDto getCurrentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // An anonymous or other non-JwtUserDto principal counts as logged out, the same as a
        // missing authentication.
        if (authentication == null || !(authentication.getPrincipal() instanceof JwtUserDto)) {
            throw new BaseException("当前登录状态过期");
        }
        return (JwtUserDto) authentication.getPrincipal();
    }
}
