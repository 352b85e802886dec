package com.zennerix.warcar.cache;

/**
 * Stand-in for the maker's warcar cache library: a counter would pass its limit.
 */
public class ValueOutOfLimitException extends Exception {

    public ValueOutOfLimitException(String message) {
        super(message);
    }
}
