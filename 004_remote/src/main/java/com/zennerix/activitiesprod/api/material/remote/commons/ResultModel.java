/*
 * Generic, serializable response wrapper carrying a return value or an error code and description.
 * A new instance reports success until setSuccessed(false) is called, so error paths must clear
 * the flag as well as setting the error fields.
 */
package com.zennerix.activitiesprod.api.material.remote.commons;

import java.io.Serializable;

/**
 * 接口返回结果
 */
public class ResultModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serialization works only if the concrete value placed here is itself serializable.
     */
    private T returnValue;

    /**
     * Defaults to true, so a model with only a return value set already counts as successful.
     */
    private boolean successed = true;

    private String errorCode;

    private String errorDesc;

    public T getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(T returnValue) {
        this.returnValue = returnValue;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public void setSuccessed(boolean successed) {
        this.successed = successed;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }
}
