package com.zennerix.warcar.cache.push;

import java.util.Map;

/**
 * Stand-in for the maker's warcar cache library: a receiver of one cache-push message.
 */
public interface Pushable {

    void push(Map<String, Object> headers, byte[] data);
}
