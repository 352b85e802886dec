package com.zennerix.activitiesprod.timer.service;

import redis.clients.jedis.JedisPool;

/**
 * Declares adding a scored member to a Redis sorted set in a chosen database.
 */
public interface UpdaterExtender {


    /**
     * 带参数的-sortedSet缓存更新
     */
    void zaddWithSelector(JedisPool jedisPool, String key, double score, String member, int db);

}
