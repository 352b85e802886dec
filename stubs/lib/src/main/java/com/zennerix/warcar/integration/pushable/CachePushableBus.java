package com.zennerix.warcar.integration.pushable;

import com.zennerix.warcar.cache.push.Pushable;
import com.zennerix.warcar.integration.pushable.annotation.CachePush;
import com.zennerix.warcar.integration.pushable.message.MessageEntity;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * Stand-in for the maker's pushable layer: calls the Pushable bean whose @CachePush name is the message's service name.
 */
public class CachePushableBus implements ApplicationContextAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(CachePushableBus.class);

    private final Map<String, Pushable> pushables = new HashMap<>();

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        for (Object bean : context.getBeansWithAnnotation(CachePush.class).values()) {
            CachePush cachePush = AnnotationUtils.findAnnotation(bean.getClass(), CachePush.class);
            pushables.put(cachePush.value(), (Pushable) bean);
        }
    }

    public void dispatch(MessageEntity message) {
        Pushable pushable = pushables.get(message.getServiceName());
        if (pushable == null) {
            LOGGER.warn("No pusher for service {}", message.getServiceName());
            return;
        }
        pushable.push(new HashMap<>(), message.getData());
    }
}
