package com.zennerix.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's util library: Java-serialized bytes to their object; other bytes are taken as UTF-8 text.
 */
public final class SerializableUtil {

    private SerializableUtil() {
    }

    public static Object toObject(byte[] bytes) {
        if (bytes.length < 2 || (bytes[0] & 0xFF) != 0xAC || (bytes[1] & 0xFF) != 0xED) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
