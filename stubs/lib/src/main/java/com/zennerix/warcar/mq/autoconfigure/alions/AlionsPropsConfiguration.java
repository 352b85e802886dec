package com.zennerix.warcar.mq.autoconfigure.alions;

import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Stand-in for the maker's "alions" MQ settings: alions.config.* (here host and port of the Redis that carries the queue).
 */
@ConfigurationProperties(prefix = "alions")
public class AlionsPropsConfiguration {

    private Properties config = new Properties();

    public Properties getConfig() {
        return config;
    }

    public void setConfig(Properties config) {
        this.config = config;
    }
}
