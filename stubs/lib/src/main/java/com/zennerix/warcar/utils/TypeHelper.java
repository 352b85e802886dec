package com.zennerix.warcar.utils;

import com.alibaba.fastjson.util.TypeUtils;

/**
 * Stand-in for the maker's warcar utils: loose number casts.
 */
public final class TypeHelper {

    private TypeHelper() {
    }

    public static Double castToDouble(Object value) {
        return TypeUtils.castToDouble(value);
    }

    public static Integer castToInt(Object value) {
        return TypeUtils.castToInt(value);
    }
}
