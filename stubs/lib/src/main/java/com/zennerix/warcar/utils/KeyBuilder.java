package com.zennerix.warcar.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Stand-in for the maker's warcar utils: joins key parts with ':'.
 */
public final class KeyBuilder {

    private KeyBuilder() {
    }

    public static String build(Object... parts) {
        return Arrays.stream(parts).map(String::valueOf).collect(Collectors.joining(":"));
    }
}
