/*
 * Exposes one MessageProducer bean, an AsyncMessageProducer that wraps the Producer bean named
 * alionsProducer together with the ActivitiesProdConfiguration bean.
 */
package com.zennerix.activitiesprod.configure;

import com.zennerix.warcar.integration.message.AsyncMessageProducer;
import com.zennerix.warcar.integration.message.MessageProducer;
import com.zennerix.warcar.mq.Producer;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MessageProducerConfiguration {

    /**
     * The qualifier picks that producer by name even when several Producer beans exist.
     */
    @Bean
    public MessageProducer getMessageProducer(@Qualifier("alionsProducer") Producer producer,
                                              ActivitiesProdConfiguration config) {
        return new AsyncMessageProducer(producer, config);
    }
}
