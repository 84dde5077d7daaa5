/*
 * Supplies the current username to JPA auditing and to the log aspect. The name is taken from the
 * SecurityContext principal when it is a UserDetails; if there is no authentication, or the
 * principal is another type such as the anonymous user string, the result is empty.
 */
package com.dorvonia.modules.security.config;

import java.util.Optional;

import org.springframework.data.domain.AuditorAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/**
 * JPA 审计：create_by / update_by 取当前登录用户名，未登录时为空
 */
@Component("auditorAware")
public class AuditorConfig implements AuditorAware<String> {

    @Override
    public Optional<String> getCurrentAuditor() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.getPrincipal() instanceof UserDetails) {
            return Optional.of(((UserDetails) authentication.getPrincipal()).getUsername());
        }
        return Optional.empty();
    }
}
