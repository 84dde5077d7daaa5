/*
 * Handles login without a token. It decrypts the RSA-encrypted password, clears the user's cache
 * and reloads the user, checks the password with the encoder and then the enabled flag, and
 * finally issues a JWT. Each outcome, success or failure, writes one sys_login_log row with the
 * username and the client IP. The response holds the token and the user's properties without the
 * password.
 */
package com.dorvonia.modules.security.rest;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.extra.servlet.ServletUtil;

import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.config.RsaProperties;
import com.dorvonia.domain.LoginLog;
import com.dorvonia.modules.security.security.TokenProvider;
import com.dorvonia.modules.security.service.UserCacheClean;
import com.dorvonia.modules.security.service.UserDetailsServiceImpl;
import com.dorvonia.modules.security.service.dto.AuthUserDto;
import com.dorvonia.modules.security.service.dto.JwtUserDto;
import com.dorvonia.repository.LoginLogRepository;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.RsaUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统：登录授权
 */
@RestController
@Api(tags = "系统：登录授权")
@RequestMapping("/auth")
@RequiredArgsConstructor
public class AuthController {

    private final UserDetailsServiceImpl userDetailsService;

    private final UserCacheClean userCacheClean;

    private final PasswordEncoder passwordEncoder;

    private final TokenProvider tokenProvider;

    private final LoginLogRepository loginLogRepository;

    @ApiOperation("登录授权")
    @AnonymousPostMapping("/login")
    public ApiResponse<Object> login(@RequestBody AuthUserDto authUser, HttpServletRequest request) {
        String username = authUser.getUsername();
        String ip = ServletUtil.getClientIP(request);
        // 密码由前端用公钥加密传输
        String password;
        try {
            // A failed decryption, e.g. when plain text is sent instead of ciphertext, sets
            // password to null, which later gives the same error as a wrong password.
            password = RsaUtils.decryptByPrivateKey(RsaProperties.privateKey, authUser.getPassword());
        } catch (Exception e) {
            password = null;
        }
        // 登录时重新读取用户，不用缓存
        userCacheClean.cleanUserCache(username);
        JwtUserDto jwtUser;
        try {
            // Loaded after the cache is cleared, so a changed password or a disabled account takes
            // effect at this login.
            jwtUser = userDetailsService.loadUserByUsername(username);
        } catch (UsernameNotFoundException e) {
            // An unknown username is treated like a wrong password, so the reply is the same in
            // both cases.
            jwtUser = null;
        }
        // Short-circuiting means matches is called only when both the user and the decrypted
        // password exist.
        if (jwtUser == null || password == null || !passwordEncoder.matches(password, jwtUser.getPassword())) {
            saveLoginLog(username, ip, "失败", "用户名或密码错误");
            return ApiResponse.error(400, "用户名或密码错误");
        }
        // The enabled flag is checked only after the password matches, so the "not activated"
        // reply goes only to someone who gave the right password.
        if (!jwtUser.isEnabled()) {
            saveLoginLog(username, ip, "失败", "账号未激活");
            return ApiResponse.error(400, "账号未激活");
        }
        String token = tokenProvider.createToken(jwtUser.getUsername());
        saveLoginLog(username, ip, "成功", "登录成功");
        // beanToMap builds a new map from the user's properties, so removing "password" leaves the
        // entity untouched.
        Map<String, Object> user = BeanUtil.beanToMap(jwtUser.getUser());
        user.remove("password");
        Map<String, Object> result = new HashMap<>();
        result.put("token", token);
        result.put("user", user);
        return ApiResponse.success(result);
    }

    private void saveLoginLog(String username, String ip, String status, String description) {
        LoginLog loginLog = new LoginLog();
        // LoginLog has no generated key, so each row gets a random NanoId here.
        loginLog.setId(NanoIdUtils.randomNanoId());
        loginLog.setUsername(username);
        loginLog.setIp(ip);
        loginLog.setStatus(status);
        loginLog.setDescription(description);
        loginLogRepository.save(loginLog);
    }
}
