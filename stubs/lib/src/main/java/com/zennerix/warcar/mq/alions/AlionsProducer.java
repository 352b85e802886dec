package com.zennerix.warcar.mq.alions;

import com.zennerix.warcar.mq.Producer;

import java.util.Properties;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the maker's "alions" MQ producer: pushes each message onto the topic's Redis list.
 */
public class AlionsProducer implements Producer {

    private final JedisPool pool;

    public AlionsProducer(Properties properties) {
        this.pool = AlionsQueue.pool(properties);
    }

    @Override
    public void send(String topic, byte[] body) {
        try (Jedis jedis = pool.getResource()) {
            jedis.lpush(AlionsQueue.key(topic).getBytes(), body);
        }
    }

    public void destroy() {
        pool.close();
    }
}
