/*
 * Boots the Spring application that hosts the cache pushers, loading bean definitions from the
 * application-domain.xml classpath resource as well as scanning components from this package.
 */
package com.zennerix.activitiesprod;

import com.zennerix.warcar.configure.spring.SpringBootEnvironmentListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ImportResource;

@SpringBootApplication
@ComponentScan
@ImportResource("classpath:application-domain.xml")
public class ActivitiesProdPusherApplication {

    public static void main(String[] args) {
        SpringApplication springApplication = new SpringApplication(ActivitiesProdPusherApplication.class);
        // The environment listener is added before run so that it receives the events fired while
        // the environment is being prepared.
        springApplication.addListeners(new SpringBootEnvironmentListener());
        springApplication.run(args);
    }
}
