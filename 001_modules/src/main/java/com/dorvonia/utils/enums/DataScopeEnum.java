/*
 * Role data scopes; the single constant carries its display label, read through getValue.
 */
package com.dorvonia.utils.enums;

/**
 * 角色的数据权限
 */
public enum DataScopeEnum {

    THIS_LEVEL("本级");

    private final String value;

    DataScopeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
