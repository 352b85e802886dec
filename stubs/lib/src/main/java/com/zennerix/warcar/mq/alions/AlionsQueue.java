package com.zennerix.warcar.mq.alions;

import java.util.Properties;

import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the maker's "alions" MQ client, which wraps a cloud queue that can't be had:
 * each topic is the Redis list "MQ:topic" (LPUSH to send, BRPOP to receive) on the server set by
 * the properties "host" and "port".
 */
final class AlionsQueue {

    private AlionsQueue() {
    }

    static String key(String topic) {
        return "MQ:" + topic;
    }

    static JedisPool pool(Properties properties) {
        return new JedisPool(properties.getProperty("host", "127.0.0.1"),
                Integer.parseInt(properties.getProperty("port", "6379")));
    }
}
