/*
 * Raises a BaseException naming the entity, parameter and value when a looked-up object is null.
 */
package com.dorvonia.utils;

import com.dorvonia.exception.BaseException;

/**
 * 数据校验
 */
public class ValidationUtil {

    /**
     * obj 为空（数据库中查不到）时抛出异常
     */
    public static void isNull(Object obj, String entity, String parameter, Object value) {
        if (obj == null) {
            throw new BaseException(entity + " 不存在: " + parameter + " = " + value);
        }
    }
}
