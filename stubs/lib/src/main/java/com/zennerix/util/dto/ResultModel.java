package com.zennerix.util.dto;

import java.io.Serializable;

/**
 * Stand-in for the maker's util library: a service answer with its error fields.
 */
public class ResultModel<T> implements Serializable {

    private T returnValue;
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
