/*
 * Boots the timer service as a Spring Boot application that registers with service discovery,
 * exposes Dubbo services, builds Feign clients from the datapark facade package, loads extra beans
 * from an XML file on the classpath and registers MyBatis mappers found under the dal package.
 */
package com.zennerix.activitiesprod;

import com.alibaba.dubbo.config.spring.context.annotation.EnableDubbo;
import com.zennerix.warcar.configure.spring.SpringBootEnvironmentListener;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.context.annotation.ImportResource;

@EnableDubbo
@SpringBootApplication
@EnableDiscoveryClient
@EnableFeignClients(value = "com.zennerix.datapark.facade")
@ComponentScans({@ComponentScan, @ComponentScan(basePackages = {"com.zennerix.activitiesprod.dal.mongo.dao", "com.zennerix.activitiesprod"})})

@ImportResource(value = {"classpath:application-domain.xml"})
@MapperScan(basePackages = {"com.zennerix.activitiesprod.dal"})
public class ActivitiesProdTimerApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(ActivitiesProdTimerApplication.class);
        // The listener is attached before run so that it can receive the startup events Spring
        // Boot publishes before any bean in the context exists.
        application.addListeners(new SpringBootEnvironmentListener());
        application.run(args);
    }
}
