/*
 * Uniform response body with a numeric code, a message and a payload, built through static
 * factories; success always uses code 200, and each error form leaves data null.
 */
package com.dorvonia.utils;

import com.dorvonia.utils.enums.ResponseStatus;

import lombok.Getter;
import lombok.Setter;

/**
 * 接口统一返回：{"code": 200, "msg": "操作成功", "data": ...}
 */
@Getter
@Setter
public class ApiResponse<T> {

    private int code;

    private String msg;

    private T data;

    public ApiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static ApiResponse<Object> success(Object data) {
        return new ApiResponse<>(200, ResponseStatus.SUCCESS.getMessage(), data);
    }

    public static ApiResponse<Object> error(int code, String msg) {
        return new ApiResponse<>(code, msg, null);
    }

    public static ApiResponse<Object> error(String msg) {
        // Defaults the code to 500.
        return error(500, msg);
    }

    /**
     * Takes only the message from the status; the code stays 500 whatever status is passed.
     */
    public static ApiResponse<Object> error(ResponseStatus status) {
        return error(500, status.getMessage());
    }
}
