package com.zennerix.warcar.integration.pushable;

/**
 * Stand-in for the maker's pushable layer: a cache-push message could not be sent.
 */
public class CachePushException extends Exception {

    public CachePushException(String message, Throwable cause) {
        super(message, cause);
    }
}
