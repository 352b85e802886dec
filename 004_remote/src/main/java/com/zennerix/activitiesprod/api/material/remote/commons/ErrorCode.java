/*
 * Enumerates error codes, each pairing a code string with a Chinese message; SERVER_ERROR is
 * currently the only constant.
 */
package com.zennerix.activitiesprod.api.material.remote.commons;

/**
 * 错误码
 */
public enum ErrorCode {

    /**
     * The code string matches the constant's name, so either the enum name or getErrorCode gives
     * the same text.
     */
    SERVER_ERROR("SERVER_ERROR", "服务器异常");

    private final String errorCode;

    private final String errorMessage;

    ErrorCode(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
