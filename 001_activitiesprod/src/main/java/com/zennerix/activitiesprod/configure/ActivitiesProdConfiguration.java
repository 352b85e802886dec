package com.zennerix.activitiesprod.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "activities.mq.popup")
public class ActivitiesProdConfiguration {
    private String cachePush;

    public String getCachePush() {
        return cachePush;
    }

    public void setCachePush(String cachePush) {
        this.cachePush = cachePush;
    }
}
