package com.zennerix.warcar.cache;

/**
 * Stand-in for the maker's warcar cache library: builds one Redis key.
 */
@FunctionalInterface
public interface KeyGenerator {

    String generateKey();
}
