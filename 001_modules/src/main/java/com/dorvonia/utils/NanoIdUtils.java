package com.dorvonia.utils;

import cn.hutool.core.util.IdUtil;

/**
 * NanoId 主键：21 位，字符只有 A-Z a-z 0-9 _ -（无引号，可直接拼入 SQL 字符串）
 */
public class NanoIdUtils {

    public static String randomNanoId() {
        return IdUtil.nanoId();
    }
}
