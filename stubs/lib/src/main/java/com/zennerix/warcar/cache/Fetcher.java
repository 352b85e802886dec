package com.zennerix.warcar.cache;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's warcar cache library: reads JSON values from Redis.
 */
public interface Fetcher {

    /** cache-aside: the cached value, or the extractor's result stored for that many seconds */
    <T> T fetch(KeyGenerator key, DataExtractor<T> extractor, Class<T> clazz, int seconds);

    <T> T fetchWithSelector(KeyGenerator key, Class<T> clazz, int db);

    <T> List<T> fetchListWithSelector(KeyGenerator key, Class<T> clazz, int db);

    <T> T hfetchWithSelector(KeyGenerator key, String field, Class<T> clazz, int db);

    <T> List<T> hfetchListWithSelector(KeyGenerator key, String field, Class<T> clazz, int db);

    /** all fields of a hash, null when there are none */
    <T> Map<String, T> hfetchallWithSelector(KeyGenerator key, Class<T> clazz, int db);

    Object getClientOriginal();
}
