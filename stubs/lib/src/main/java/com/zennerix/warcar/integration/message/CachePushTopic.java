package com.zennerix.warcar.integration.message;

/**
 * Stand-in for the maker's message layer: the settings that name the cache-push topic.
 */
public interface CachePushTopic {

    String getCachePush();
}
