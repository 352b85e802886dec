package com.zennerix.warcar.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the maker's warcar cache library: Counter on a JedisPool, in one database.
 */
public class JedisCounter extends JedisSupport implements Counter {

    private final int db;

    public JedisCounter(JedisPool pool, int db) {
        super(pool);
        this.db = db;
    }

    @Override
    public Long incrementAndGet(KeyGenerator keyGenerator) {
        return incrementByAndGet(keyGenerator, 1);
    }

    @Override
    public Long incrementAndGet(KeyGenerator keyGenerator, int expireTimeInSecond) {
        return incrementByAndGet(keyGenerator, 1, expireTimeInSecond);
    }

    @Override
    public Long incrementByAndGet(KeyGenerator keyGenerator, long inc) {
        return execute(db, jedis -> jedis.incrBy(keyGenerator.generateKey(), inc));
    }

    @Override
    public Long incrementByAndGet(KeyGenerator keyGenerator, long inc, int expireTimeInSecond) {
        String key = keyGenerator.generateKey();
        return execute(db, jedis -> {
            Long value = jedis.incrBy(key, inc);
            jedis.expire(key, expireTimeInSecond);
            return value;
        });
    }

    @Override
    public Long get(KeyGenerator keyGenerator) {
        return toLong(execute(db, jedis -> jedis.get(keyGenerator.generateKey())));
    }

    @Override
    public Long decrementAndGet(KeyGenerator keyGenerator) {
        return incrementByAndGet(keyGenerator, -1);
    }

    @Override
    public Long decrementAndGet(KeyGenerator keyGenerator, int expireTimeInSecond) {
        return incrementByAndGet(keyGenerator, -1, expireTimeInSecond);
    }

    @Override
    public Long decrementByAndGet(KeyGenerator keyGenerator, long dec) {
        return incrementByAndGet(keyGenerator, -dec);
    }

    @Override
    public Long decrementByAndGet(KeyGenerator keyGenerator, long dec, int expireTimeInSecond) {
        return incrementByAndGet(keyGenerator, -dec, expireTimeInSecond);
    }

    @Override
    public Long hincrementAndGet(KeyGenerator keyGenerator, String field) {
        return hincrementByAndGet(keyGenerator, field, 1);
    }

    @Override
    public Long hincrementAndGet(KeyGenerator keyGenerator, String field, int expireTimeInSecond) {
        return hincrementByAndGet(keyGenerator, field, 1, expireTimeInSecond);
    }

    @Override
    public Long hincrementByAndGet(KeyGenerator keyGenerator, String field, long inc) {
        return execute(db, jedis -> jedis.hincrBy(keyGenerator.generateKey(), field, inc));
    }

    @Override
    public Long hincrementByAndGet(KeyGenerator keyGenerator, String field, long inc, int expireTimeInSecond) {
        String key = keyGenerator.generateKey();
        return execute(db, jedis -> {
            Long value = jedis.hincrBy(key, field, inc);
            jedis.expire(key, expireTimeInSecond);
            return value;
        });
    }

    @Override
    public Long hget(KeyGenerator keyGenerator, String field) {
        return toLong(execute(db, jedis -> jedis.hget(keyGenerator.generateKey(), field)));
    }

    @Override
    public Map<String, Long> hgetall(KeyGenerator keyGenerator) {
        Map<String, Long> result = new LinkedHashMap<>();
        execute(db, jedis -> jedis.hgetAll(keyGenerator.generateKey())).forEach((k, v) -> result.put(k, toLong(v)));
        return result;
    }

    @Override
    public void set(KeyGenerator keyGenerator, long value) {
        execute(db, jedis -> jedis.set(keyGenerator.generateKey(), String.valueOf(value)));
    }

    @Override
    public Long decrementAndGet(KeyGenerator keyGenerator, DefaultValTrackable defaultValTrackable, long min, int expireTimeInSecond)
            throws IllegalStateException, ValueOutOfLimitException {
        String key = keyGenerator.generateKey();
        try (Jedis jedis = pool.getResource()) {
            jedis.select(db);
            jedis.setnx(key, String.valueOf(defaultValTrackable.getDefaultVal()));
            Long value = jedis.decr(key);
            if (value < min) {
                jedis.incr(key);
                throw new ValueOutOfLimitException(key + " would go below " + min);
            }
            jedis.expire(key, expireTimeInSecond);
            return value;
        }
    }

    private static Long toLong(String text) {
        return text == null ? null : Long.valueOf(text);
    }
}
