package com.zennerix.warcar.cache;

import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the maker's warcar cache library: Updater on a JedisPool.
 */
public class JedisUpdater extends JedisSupport implements Updater {

    public JedisUpdater(JedisPool pool) {
        super(pool);
    }

    @Override
    public void updateWithSelector(KeyGenerator key, Object value, int db) {
        execute(db, jedis -> jedis.set(key.generateKey(), encode(value)));
    }

    @Override
    public void updateWithSelector(KeyGenerator key, Object value, int expireTimeInSecond, int db) {
        execute(db, jedis -> jedis.setex(key.generateKey(), expireTimeInSecond, encode(value)));
    }

    @Override
    public void hupdateWithSelector(KeyGenerator key, String field, Object value, int db) {
        execute(db, jedis -> jedis.hset(key.generateKey(), field, encode(value)));
    }

    @Override
    public void hremoveWithSelector(KeyGenerator key, int db, String[] fields) {
        execute(db, jedis -> jedis.hdel(key.generateKey(), fields));
    }
}
