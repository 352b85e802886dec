package com.zennerix.warcar.mq;

/**
 * Stand-in for the maker's "alions" MQ client: receives the messages of one topic.
 */
public interface MessageListener {

    String getTopic();

    void onMessage(byte[] body);
}
