/*
 * Resolves a username to a JwtUserDto for Spring Security, memoizing results in a static map
 * shared by every instance. A miss loads the user and its authorities through UserService and
 * RoleService and stores the pair. A hit returns the stored object without calling either service.
 */
package com.dorvonia.modules.security.service;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.security.service.dto.JwtUserDto;
import com.dorvonia.modules.system.dto.UserDTO;
import com.dorvonia.modules.system.service.RoleService;
import com.dorvonia.modules.system.service.UserService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * Spring Security 的用户来源；按用户名缓存登录用户，UserCacheClean 负责清理
 */
@Service("userDetailsService")
@RequiredArgsConstructor
public class UserDetailsServiceImpl implements UserDetailsService {

    private final UserService userService;

    private final RoleService roleService;

    /**
     * 用户信息缓存（用户名 -> 登录用户）
     */
    static Map<String, JwtUserDto> userDtoCache = new ConcurrentHashMap<>();

    @Override
    public JwtUserDto loadUserByUsername(String username) {
        JwtUserDto jwtUserDto = userDtoCache.get(username);
        if (jwtUserDto == null) {
            UserDTO user;
            try {
                // The lookup's BaseException is turned into the Spring type so that TokenFilter's
                // catch clause treats an unknown user the same as a bad token.
                user = userService.findByName(username);
            } catch (BaseException e) {
                throw new UsernameNotFoundException(username);
            }
            // Authorities are computed once per cache fill, so role changes reach this object only
            // after its entry is removed.
            jwtUserDto = new JwtUserDto(user, roleService.mapToGrantedAuthorities(user));
            userDtoCache.put(username, jwtUserDto);
        }
        return jwtUserDto;
    }
}
