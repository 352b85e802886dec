/*
 * Registers a Druid connection pool as the primary DataSource, so it is the one injected wherever
 * a single DataSource is required.
 */
package com.zennerix.activitiesprod.timer.config;

import com.alibaba.druid.pool.DruidDataSource;

import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class MysqlDSConfig {

    @Bean
    @Primary
    @ConfigurationProperties(prefix = "druid")
    public DataSource primaryDataSource() {
        // Spring binds the druid-prefixed properties onto this instance.
        return new DruidDataSource();
    }
}
