/*
 * Evicts entries from the static userDtoCache owned by UserDetailsServiceImpl, which is keyed by
 * user name, either one user or the whole cache.
 */
package com.dorvonia.modules.security.service;

import com.dorvonia.utils.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class UserCacheClean {

    /**
     * 清理特定用户缓存
     */
    public void cleanUserCache(String userName) {
        // Names rejected by isNotEmpty are skipped silently instead of being passed to remove.
        if (StringUtils.isNotEmpty(userName)) {
            UserDetailsServiceImpl.userDtoCache.remove(userName);
        }
    }

    /**
     * 清理所有用户缓存
     */
    public void cleanAll() {
    	UserDetailsServiceImpl.userDtoCache.clear();
    }
}
