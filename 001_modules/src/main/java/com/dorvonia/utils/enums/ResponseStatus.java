/*
 * Status messages for API responses; ApiResponse reads getMessage for its success message and for
 * error(ResponseStatus).
 */
package com.dorvonia.utils.enums;

/**
 * 接口返回的状态信息
 */
public enum ResponseStatus {

    SUCCESS("操作成功"),
    FAIL("操作失败"),
    FIELD_REPEAT("字段名称重复"),
    LABEL_BOUND("该档案已绑定标签");

    private final String message;

    ResponseStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
