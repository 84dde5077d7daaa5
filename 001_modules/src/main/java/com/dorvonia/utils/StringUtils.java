/*
 * Thin wrappers over Hutool StrUtil: empty means null or zero length, while blank also counts
 * whitespace-only text as empty.
 */
package com.dorvonia.utils;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串判断
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return StrUtil.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StrUtil.isNotEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        return StrUtil.isNotBlank(str);
    }
}
