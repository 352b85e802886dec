package com.zennerix.warcar.utils;

import java.util.UUID;

/**
 * Stand-in for the maker's warcar utils: a random id without dashes.
 */
public final class UUIDHelper {

    private UUIDHelper() {
    }

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
