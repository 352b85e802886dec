/*
 * Builds the message consumer that feeds the cache pushers. It takes the base consumer properties
 * and sets the consumer ID from ActivitiesProdConfiguration. It then wires a
 * CachePushableMessageListener for the activity topic to the CachePushableBus. The container
 * starts the consumer through its init method and stops it through destroy.
 */
package com.zennerix.activitiesprod.pusher.commons;

import com.zennerix.activitiesprod.pusher.commons.configure.ActivitiesProdConfiguration;
import com.zennerix.warcar.integration.pushable.CachePushableBus;
import com.zennerix.warcar.integration.pushable.message.CachePushableMessageListener;
import com.zennerix.warcar.mq.alions.AlionsConsumer;
import com.zennerix.warcar.mq.autoconfigure.alions.AlionsPropsConfiguration;
import com.google.common.base.Preconditions;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 缓存推送者配置
 */
@Configuration
@EnableConfigurationProperties({ActivitiesProdConfiguration.class, AlionsPropsConfiguration.class})
public class CachePushable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CachePushable.class);
    @Autowired
    private AlionsPropsConfiguration alionsPropsConfiguration;

    @Autowired
    private CachePushableBus cachePushableBus;

    @Autowired
    private ActivitiesProdConfiguration configuration;

    /**
     * 获取topic
     * @return topic
     */
    public String getActivityTopic() {
        return configuration.getTopic().getActivityTopic();
    }

    // Spring calls init after creating the bean and destroy when the context closes, so the
    // consumer lives exactly as long as the application context.
    @Bean(initMethod = "init", destroyMethod = "destroy")
    public AlionsConsumer cachePushableConsumer() {
        String consumerId = configuration.getConsumer().getActivityConsumer();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Registering consumer: {} of topic: {}", consumerId, this.getActivityTopic());
        }
        Properties properties = alionsPropsConfiguration.getConfig();
        // Missing base properties fail startup here with a NullPointerException instead of failing
        // later inside the consumer.
        Preconditions.checkNotNull(properties);
        properties.put("ConsumerId", consumerId);
        return new AlionsConsumer(properties,
                new CachePushableMessageListener(
                        this.getActivityTopic(), cachePushableBus));
    }

}
