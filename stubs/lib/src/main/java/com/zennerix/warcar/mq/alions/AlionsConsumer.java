package com.zennerix.warcar.mq.alions;

import com.zennerix.warcar.mq.MessageListener;

import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the maker's "alions" MQ consumer: one thread takes the messages of the listener's topic
 * from its Redis list, oldest first, and hands each to the listener.
 */
public class AlionsConsumer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlionsConsumer.class);

    private final Properties properties;
    private final MessageListener listener;
    private JedisPool pool;
    private volatile boolean running;
    private Thread worker;

    public AlionsConsumer(Properties properties, MessageListener listener) {
        this.properties = properties;
        this.listener = listener;
    }

    public void init() {
        pool = AlionsQueue.pool(properties);
        running = true;
        byte[] key = AlionsQueue.key(listener.getTopic()).getBytes();
        worker = new Thread(() -> {
            while (running) {
                try (Jedis jedis = pool.getResource()) {
                    List<byte[]> message = jedis.brpop(1, key);
                    if (message != null && running) {
                        listener.onMessage(message.get(1));
                    }
                } catch (RuntimeException e) {
                    LOGGER.error("Consumer {} failed on topic {}", properties.get("ConsumerId"), listener.getTopic(), e);
                }
            }
        }, "alions-consumer-" + listener.getTopic());
        worker.start();
        LOGGER.info("Consumer {} listening on {}", properties.get("ConsumerId"), listener.getTopic());
    }

    public void destroy() throws InterruptedException {
        running = false;
        worker.join();
        pool.close();
    }
}
