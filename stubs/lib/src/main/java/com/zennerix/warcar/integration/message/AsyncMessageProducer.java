package com.zennerix.warcar.integration.message;

import com.zennerix.warcar.mq.Producer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's message layer: sends each message to the cache-push topic on a background thread.
 */
public class AsyncMessageProducer implements MessageProducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncMessageProducer.class);

    private final Producer producer;
    private final CachePushTopic config;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AsyncMessageProducer(Producer producer, CachePushTopic config) {
        this.producer = producer;
        this.config = config;
    }

    @Override
    public void send(byte[] body) {
        executor.execute(() -> {
            try {
                producer.send(config.getCachePush(), body);
            } catch (RuntimeException e) {
                LOGGER.error("Sending to {} failed", config.getCachePush(), e);
            }
        });
    }
}
