package com.zennerix.warcar.cache;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the maker's warcar cache library: Fetcher on a JedisPool.
 */
public class JedisFetcher extends JedisSupport implements Fetcher {

    public JedisFetcher(JedisPool pool) {
        super(pool);
    }

    @Override
    public <T> T fetch(KeyGenerator key, DataExtractor<T> extractor, Class<T> clazz, int seconds) {
        String redisKey = key.generateKey();
        T value = decode(execute(POOL_DB, jedis -> jedis.get(redisKey)), clazz);
        if (value == null) {
            value = extractor.extract();
            if (value != null) {
                String text = encode(value);
                execute(POOL_DB, jedis -> jedis.setex(redisKey, seconds, text));
            }
        }
        return value;
    }

    @Override
    public <T> T fetchWithSelector(KeyGenerator key, Class<T> clazz, int db) {
        return decode(execute(db, jedis -> jedis.get(key.generateKey())), clazz);
    }

    @Override
    public <T> List<T> fetchListWithSelector(KeyGenerator key, Class<T> clazz, int db) {
        return decodeList(execute(db, jedis -> jedis.get(key.generateKey())), clazz);
    }

    @Override
    public <T> T hfetchWithSelector(KeyGenerator key, String field, Class<T> clazz, int db) {
        return decode(execute(db, jedis -> jedis.hget(key.generateKey(), field)), clazz);
    }

    @Override
    public <T> List<T> hfetchListWithSelector(KeyGenerator key, String field, Class<T> clazz, int db) {
        return decodeList(execute(db, jedis -> jedis.hget(key.generateKey(), field)), clazz);
    }

    @Override
    public <T> Map<String, T> hfetchallWithSelector(KeyGenerator key, Class<T> clazz, int db) {
        Map<String, String> all = execute(db, jedis -> jedis.hgetAll(key.generateKey()));
        if (all == null || all.isEmpty()) {
            return null;
        }
        Map<String, T> result = new LinkedHashMap<>();
        all.forEach((field, text) -> result.put(field, decode(text, clazz)));
        return result;
    }

    private static <T> List<T> decodeList(String text, Class<T> clazz) {
        return text == null ? null : JSON.parseArray(text, clazz);
    }
}
