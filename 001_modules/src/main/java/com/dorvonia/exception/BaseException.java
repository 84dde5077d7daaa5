/*
 * Unchecked business exception; the two-argument form joins the message and the detail with a
 * colon.
 */
package com.dorvonia.exception;

/**
 * 业务异常：信息原样返回给调用方
 */
public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, String detail) {
        super(message + ": " + detail);
    }
}
