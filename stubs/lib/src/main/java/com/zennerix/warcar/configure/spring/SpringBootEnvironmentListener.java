package com.zennerix.warcar.configure.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;

/**
 * Plain stand-in for the maker's config-centre listener: the settings come from application.properties only.
 */
public class SpringBootEnvironmentListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpringBootEnvironmentListener.class);

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
        LOGGER.info("No config centre here; profiles: {}", (Object) event.getEnvironment().getActiveProfiles());
    }
}
