/*
 * Spring component that deletes string-keyed Redis entries through StringRedisTemplate.
 */
package com.dorvonia.utils;

import java.util.Arrays;

import lombok.RequiredArgsConstructor;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 操作
 */
@Component
@RequiredArgsConstructor
public class RedisUtils {

    private final StringRedisTemplate redisTemplate;

    /**
     * 删除一个或多个键
     */
    public void del(String... keys) {
        // A null or empty argument list skips the Redis call entirely.
        if (keys != null && keys.length > 0) {
            redisTemplate.delete(Arrays.asList(keys));
        }
    }
}
