/*
 * Registers the Quartz SchedulerFactoryBean with a job factory that runs Spring dependency
 * injection on each job object it creates. Quartz asks the factory for an instance when a trigger
 * fires. The subclass first lets SpringBeanJobFactory build the job from the fired bundle, then
 * passes that object to the application's AutowireCapableBeanFactory so its injection points are
 * filled before the job runs.
 */
package com.zennerix.activitiesprod.timer.quartz;

import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.scheduling.quartz.SpringBeanJobFactory;

/**
 * Quartz 调度器：每个任务实例按 Spring 注入（@Autowired、@Reference、@Value）
 */
@Configuration
public class QuartzConfiguration {

    @Bean
    public SchedulerFactoryBean schedulerFactoryBean(AutowireCapableBeanFactory beanFactory) {
        SchedulerFactoryBean factory = new SchedulerFactoryBean();
        factory.setJobFactory(new SpringBeanJobFactory() {
            @Override
            protected Object createJobInstance(TriggerFiredBundle bundle) throws Exception {
                // The job is not a Spring bean, so it is built first and injected afterwards;
                // skipping autowireBean would leave every injected field of the job null.
                Object job = super.createJobInstance(bundle);
                beanFactory.autowireBean(job);
                return job;
            }
        });
        return factory;
    }
}
