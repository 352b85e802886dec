package com.zennerix.warcar.utils;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the maker's warcar utils: JSON bytes to objects and back (fastjson).
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static <T> T convert(byte[] bytes, Class<T> clazz) {
        return JSON.parseObject(bytes, clazz);
    }

    public static byte[] convert2bytes(Object value) {
        return JSON.toJSONBytes(value);
    }
}
