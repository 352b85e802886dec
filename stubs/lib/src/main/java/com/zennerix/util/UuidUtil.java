package com.zennerix.util;

import java.util.UUID;

/**
 * Stand-in for the maker's util library: JDK UUIDs.
 */
public final class UuidUtil {

    private UuidUtil() {
    }

    public static String getUuidByJdk(boolean withoutDash) {
        String uuid = UUID.randomUUID().toString();
        return withoutDash ? uuid.replace("-", "") : uuid;
    }
}
