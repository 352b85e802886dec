/*
 * Binds the property activities.mq.popup.cache-push, or cachePush, to a Spring configuration bean.
 * The bean exposes the value through the CachePushTopic interface, so code that needs only the
 * topic name can depend on that interface.
 */
package com.zennerix.activitiesprod.configure;

import com.zennerix.warcar.integration.message.CachePushTopic;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "activities.mq.popup")
public class ActivitiesProdConfiguration implements CachePushTopic {
    private String cachePush;

    @Override
    public String getCachePush() {
        return cachePush;
    }

    public void setCachePush(String cachePush) {
        this.cachePush = cachePush;
    }
}
