/*
 * Authenticates each request from a bearer token before the rest of the chain runs. TokenProvider
 * checks the token and reads its subject, UserDetailsServiceImpl resolves that subject to a
 * JwtUserDto, and only an enabled user is stored as the authentication. Token errors, bad
 * arguments and a missing user clear the context instead of ending the request, and the chain then
 * proceeds.
 */
package com.dorvonia.modules.security.security;

import com.dorvonia.modules.security.service.UserDetailsServiceImpl;
import com.dorvonia.modules.security.service.dto.JwtUserDto;

import io.jsonwebtoken.JwtException;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 每个请求校验 Authorization: Bearer 令牌，有效时把用户放入安全上下文；
 * 无令牌或令牌无效时按未登录继续（需登录的接口由入口点返回 401）
 */
@RequiredArgsConstructor
public class TokenFilter extends OncePerRequestFilter {

    /**
     * Includes the trailing space, so its length of 7 is exactly what substring skips: "Bearer
     * abc" yields "abc", while "bearer abc" or a bare "Bearer" is not matched.
     */
    private static final String BEARER = "Bearer ";

    private final TokenProvider tokenProvider;

    private final UserDetailsServiceImpl userDetailsService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith(BEARER)) {
            try {
                String username = tokenProvider.getUsername(header.substring(BEARER.length()));
                JwtUserDto user = userDetailsService.loadUserByUsername(username);
                if (user.isEnabled()) {
                    // Credentials are left null and the authorities come from the user loaded
                    // above; a disabled user skips this and stays anonymous.
                    SecurityContextHolder.getContext().setAuthentication(
                            new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
                }
            } catch (JwtException | IllegalArgumentException | UsernameNotFoundException e) {
                // Drops any authentication set earlier in this request, so a bad token leaves the
                // request anonymous rather than half-authenticated.
                SecurityContextHolder.clearContext();
            }
        }
        // Reached in every branch that does not throw some other exception type, including a
        // missing header and a disabled user.
        chain.doFilter(request, response);
    }
}
