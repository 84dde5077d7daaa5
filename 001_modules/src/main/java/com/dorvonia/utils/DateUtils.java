/*
 * Formats the current local time as fourteen digits, year through second, with Hutool's pure
 * datetime pattern.
 */
package com.dorvonia.utils;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 当前时间，格式 yyyyMMddHHmmss
     */
    public static String getNowDateTime() {
        return DateUtil.format(DateUtil.date(), DatePattern.PURE_DATETIME_PATTERN);
    }
}
