/*
 * Builds the stateless JWT security setup: a BCrypt password encoder, an open CORS policy and the
 * filter chain. filterChain reads every registered handler method from the MVC handler mapping.
 * Through getAnonymousUrls it collects the paths of methods marked with an @Anonymous*Mapping
 * annotation and permits them per HTTP method, together with fixed report-designer, websocket and
 * error paths. Every other request must be authenticated. TokenFilter runs before the
 * username/password filter, so a valid token has set the user before authorization is checked.
 */
package com.dorvonia.modules.security.config;

import com.dorvonia.annotaion.rest.AnonymousDeleteMapping;
import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotaion.rest.AnonymousPutMapping;
import com.dorvonia.modules.security.security.JwtAccessDeniedHandler;
import com.dorvonia.modules.security.security.JwtAuthenticationEntryPoint;
import com.dorvonia.modules.security.security.TokenFilter;
import com.dorvonia.modules.security.security.TokenProvider;
import com.dorvonia.modules.security.service.UserDetailsServiceImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 安全配置：无状态 JWT；@Anonymous*Mapping 接口、报表设计器、websocket、/error 放行，其余需登录
 */
@Configuration
public class SecurityConfig {

    @Bean
    public PasswordEncoder passwordEncoder() {
        // A BCrypt hash carries its own salt, so the same password hashes differently each time,
        // and checks must go through matches.
        return new BCryptPasswordEncoder();
    }

    @Bean
    public CorsConfigurationSource corsConfigurationSource() {
        CorsConfiguration config = new CorsConfiguration();
        // An origin pattern is used because credentials are allowed, and Spring rejects a literal
        // "*" origin combined with allowCredentials.
        config.addAllowedOriginPattern("*");
        config.addAllowedHeader("*");
        config.addAllowedMethod("*");
        config.setAllowCredentials(true);
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", config);
        return source;
    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http, ApplicationContext applicationContext,
                                           TokenProvider tokenProvider, UserDetailsServiceImpl userDetailsService,
                                           JwtAuthenticationEntryPoint authenticationErrorHandler,
                                           JwtAccessDeniedHandler jwtAccessDeniedHandler) throws Exception {
        // Fetched by name to get the MVC mapping that holds the controllers' routes, since more
        // than one bean of this type can exist.
        RequestMappingHandlerMapping handlerMapping =
                applicationContext.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);
        Map<HttpMethod, Set<String>> anonymousUrls = getAnonymousUrls(handlerMapping);
        // CSRF protection is turned off and no session is kept, so each request must carry its own
        // token to be authenticated.
        http.csrf().disable()
                .cors()
                .and()
                .addFilterBefore(new TokenFilter(tokenProvider, userDetailsService), UsernamePasswordAuthenticationFilter.class)
                .exceptionHandling()
                .authenticationEntryPoint(authenticationErrorHandler)
                .accessDeniedHandler(jwtAccessDeniedHandler)
                .and()
                // 报表设计器页面使用 iframe
                .headers().frameOptions().disable()
                .and()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and()
                .authorizeRequests(auth -> {
                    // The permitAll rules are registered before anyRequest, which Spring requires
                    // to be the last rule.
                    auth.antMatchers("/ureport/**", "/websocket/**", "/error").permitAll();
                    // Each HTTP method gets its own matcher, so a path that is anonymous for GET
                    // still needs a token for POST.
                    anonymousUrls.forEach((method, urls) -> auth.mvcMatchers(method, urls.toArray(new String[0])).permitAll());
                    auth.anyRequest().authenticated();
                });
        return http.build();
    }

    /**
     * 收集带 @Anonymous*Mapping 的接口地址
     */
    private Map<HttpMethod, Set<String>> getAnonymousUrls(RequestMappingHandlerMapping handlerMapping) {
        Map<HttpMethod, Set<String>> anonymousUrls = new HashMap<>();
        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : handlerMapping.getHandlerMethods().entrySet()) {
            HandlerMethod handlerMethod = entry.getValue();
            // A method stays null when the handler has none of the four anonymous annotations, and
            // such a handler is skipped.
            HttpMethod method = null;
            // Only the first annotation found counts, checked in the order GET, POST, PUT, DELETE.
            if (handlerMethod.hasMethodAnnotation(AnonymousGetMapping.class)) {
                method = HttpMethod.GET;
            } else if (handlerMethod.hasMethodAnnotation(AnonymousPostMapping.class)) {
                method = HttpMethod.POST;
            } else if (handlerMethod.hasMethodAnnotation(AnonymousPutMapping.class)) {
                method = HttpMethod.PUT;
            } else if (handlerMethod.hasMethodAnnotation(AnonymousDeleteMapping.class)) {
                method = HttpMethod.DELETE;
            }
            if (method != null) {
                // The pattern values are the full mapped paths, including the class-level prefix,
                // e.g. "/auth" plus "/login" gives "/auth/login".
                anonymousUrls.computeIfAbsent(method, m -> new HashSet<>()).addAll(entry.getKey().getPatternValues());
            }
        }
        return anonymousUrls;
    }
}
