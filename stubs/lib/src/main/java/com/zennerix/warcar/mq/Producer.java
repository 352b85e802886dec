package com.zennerix.warcar.mq;

/**
 * Stand-in for the maker's "alions" MQ client: sends one message to a topic.
 */
public interface Producer {

    void send(String topic, byte[] body);
}
