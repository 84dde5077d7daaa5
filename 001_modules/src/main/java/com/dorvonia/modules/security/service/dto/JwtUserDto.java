/*
 * Adapts a UserDTO and its granted authorities to Spring Security's UserDetails and serves as the
 * authenticated principal. Username and password are read from the wrapped user on each call. Of
 * the four status checks, only the enabled flag can reject an account.
 */
package com.dorvonia.modules.security.service.dto;

import com.dorvonia.modules.system.dto.UserDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录用户（安全上下文中的 principal）：用户信息与权限
 */
@Getter
@AllArgsConstructor
public class JwtUserDto implements UserDetails {

    private final UserDTO user;

    @JsonIgnore
    private final List<GrantedAuthority> authorities;

    @Override
    @JsonIgnore
    public String getPassword() {
        return user.getPassword();
    }

    @Override
    @JsonIgnore
    public String getUsername() {
        return user.getUsername();
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isEnabled() {
        // A null enabled flag counts as disabled, so TokenFilter leaves such a user
        // unauthenticated.
        return Boolean.TRUE.equals(user.getEnabled());
    }
}
