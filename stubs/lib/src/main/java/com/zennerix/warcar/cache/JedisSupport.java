package com.zennerix.warcar.cache;

import com.alibaba.fastjson.JSON;

import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the maker's warcar cache library: the Redis pool behind the Jedis caches.
 * Values are stored as fastjson JSON text; a plain text value (set by hand) reads back as a String.
 */
public abstract class JedisSupport {

    /** no SELECT: the pool's own database */
    protected static final int POOL_DB = -1;

    protected final JedisPool pool;

    protected JedisSupport(JedisPool pool) {
        this.pool = pool;
    }

    protected <R> R execute(int db, Function<Jedis, R> action) {
        try (Jedis jedis = pool.getResource()) {
            if (db >= 0) {
                jedis.select(db);
            }
            return action.apply(jedis);
        }
    }

    protected static String encode(Object value) {
        return JSON.toJSONString(value);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T decode(String text, Class<T> clazz) {
        if (text == null) {
            return null;
        }
        if (clazz == String.class && !text.startsWith("\"")) {
            return (T) text;
        }
        return JSON.parseObject(text, clazz);
    }

    public Object getClientOriginal() {
        return pool;
    }
}
