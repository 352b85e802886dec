package com.zennerix.warcar.integration.pushable;

import com.zennerix.warcar.integration.message.MessageProducer;
import com.zennerix.warcar.integration.pushable.message.MessageEntity;
import com.zennerix.warcar.utils.JsonHelper;

/**
 * Stand-in for the maker's pushable layer: sends a cache-push message through the message producer.
 */
public class CachePushableService {

    private final MessageProducer messageProducer;

    public CachePushableService(MessageProducer messageProducer) {
        this.messageProducer = messageProducer;
    }

    public void push(MessageEntity message) throws CachePushException {
        try {
            messageProducer.send(JsonHelper.convert2bytes(message));
        } catch (RuntimeException e) {
            throw new CachePushException("Cache push of " + message.getServiceName() + " failed", e);
        }
    }
}
