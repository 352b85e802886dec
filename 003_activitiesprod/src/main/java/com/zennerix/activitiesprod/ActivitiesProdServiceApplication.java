/*
 * Starts a Spring Boot service that exposes Dubbo services and registers MyBatis mappers from the
 * dal package. main builds the application, attaches an environment listener and then runs it.
 */
package com.zennerix.activitiesprod;

import com.alibaba.dubbo.config.spring.context.annotation.EnableDubbo;
import com.zennerix.warcar.configure.spring.SpringBootEnvironmentListener;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@EnableDubbo
@MapperScan("com.zennerix.activitiesprod.dal")
@ComponentScan({"com.zennerix.activities.integration", "com.zennerix.activitiesprod.service"})
public class ActivitiesProdServiceApplication {
    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(ActivitiesProdServiceApplication.class);
        // The listener is added before run so that it receives the events published while the
        // application starts.
        application.addListeners(new SpringBootEnvironmentListener());
        application.run(args);

    }
}
