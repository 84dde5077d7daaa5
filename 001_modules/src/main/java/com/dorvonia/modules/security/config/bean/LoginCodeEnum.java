/*
 * Enumerates five login code kinds; renaming a constant changes its name() and valueOf() string.
 */
package com.dorvonia.modules.security.config.bean;

public enum LoginCodeEnum {

    /**
     * 算术
     */
    arithmetic,

    /**
     * 中文
     */
    chinese,

    /**
     * 中文闪图
     */
    chinese_gif,

    /**
     * 闪图
     */
    gif,

    spec;
}
