package com.dorvonia.utils;

import cn.hutool.extra.pinyin.PinyinUtil;

/**
 * 汉字拼音
 */
public class ChinesePinyinUtil {

    /**
     * 拼音首字母，例如 "档案馆" 得 "dag"；非汉字原样保留；未填（null）得 null
     */
    public static String getPinYinHeadChar(String str) {
        return str == null ? null : PinyinUtil.getFirstLetter(str, "");
    }
}
