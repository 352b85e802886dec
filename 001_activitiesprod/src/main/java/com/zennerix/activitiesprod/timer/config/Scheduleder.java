/*
 * Turns on Spring scheduling and gives the registered @Scheduled jobs one shared pool of ten
 * threads. This lets the jobs run at the same time rather than waiting on Spring's default single
 * scheduler thread.
 */
package com.zennerix.activitiesprod.timer.config;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class Scheduleder implements SchedulingConfigurer {

    private static final int DEFAULT = 10;

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        taskRegistrar.setScheduler(new ScheduledThreadPoolExecutor(DEFAULT));
    }
}
