package com.zennerix.warcar.integration.message;

/**
 * Stand-in for the maker's message layer: sends a message to its configured topic.
 */
public interface MessageProducer {

    void send(byte[] body);
}
