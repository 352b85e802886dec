/*
 * Spring Boot entry point for the remote ad material service. It also registers ApiProperties for
 * binding, which the remote CacheConfiguration reads when it builds its counter.
 */
package com.zennerix.activitiesprod.api.material.remote;

import com.zennerix.activitiesprod.api.material.remote.configure.ApiProperties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

@SpringBootApplication
@EnableConfigurationProperties(ApiProperties.class)
public class AdMaterialRemoteApplication {

    public static void main(String[] args) {
        SpringApplication.run(AdMaterialRemoteApplication.class, args);
    }
}
