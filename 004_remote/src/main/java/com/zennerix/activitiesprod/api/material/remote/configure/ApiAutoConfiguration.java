/*
 * Registers CounterProxy as a bean built from the Counter bean and ApiProperties. Spring calls its
 * init method after creation and its destroy method when the context shuts down.
 */
package com.zennerix.activitiesprod.api.material.remote.configure;

import com.zennerix.activitiesprod.api.material.remote.commons.cache.CounterProxy;
import com.zennerix.warcar.cache.Counter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ApiAutoConfiguration {

    @Bean(initMethod = "init", destroyMethod = "destroy")
    public CounterProxy counterProxy(Counter counter, ApiProperties properties) {
        return new CounterProxy(counter, properties);
    }
}
