package com.zennerix.util.dto;

/**
 * Stand-in for the maker's util library: a request that fails validation.
 */
public class ValidateException extends Exception {

    public ValidateException(String message) {
        super(message);
    }
}
