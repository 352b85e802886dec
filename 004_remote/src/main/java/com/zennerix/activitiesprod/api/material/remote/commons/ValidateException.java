/*
 * Checked exception for a failed request validation; every instance carries the fixed error code
 * "PARAM_ERROR" alongside its message.
 */
package com.zennerix.activitiesprod.api.material.remote.commons;

/**
 * 请求参数校验失败
 */
public class ValidateException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode = "PARAM_ERROR";

    public ValidateException(String message) {
        super(message);
    }

    public String getErrorCode() {
        return errorCode;
    }
}
