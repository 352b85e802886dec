package com.zennerix.warcar.integration.pushable.message;

import com.alibaba.fastjson.JSON;
import com.zennerix.warcar.integration.pushable.CachePushableBus;
import com.zennerix.warcar.mq.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's pushable layer: reads each message of the topic as a MessageEntity and hands it to the bus.
 */
public class CachePushableMessageListener implements MessageListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CachePushableMessageListener.class);

    private final String topic;
    private final CachePushableBus bus;

    public CachePushableMessageListener(String topic, CachePushableBus bus) {
        this.topic = topic;
        this.bus = bus;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public void onMessage(byte[] body) {
        try {
            bus.dispatch(JSON.parseObject(body, MessageEntity.class));
        } catch (RuntimeException e) {
            LOGGER.error("Cache push failed: {}", new String(body), e);
        }
    }
}
