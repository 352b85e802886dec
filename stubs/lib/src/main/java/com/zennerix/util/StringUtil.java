package com.zennerix.util;

/**
 * Stand-in for the maker's util library: string checks.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
