/*
 * Builds two Redis connection pools from separate host and port settings, both closed with the
 * context. The pool built from spring.redis.* is marked primary and backs the Fetcher and Updater
 * for activity data. The pool built from old.redis.* backs a second Fetcher and a Counter. The two
 * pools share a type, so which one a consumer receives depends on the primary marker or on the
 * bean method that is called.
 */
package com.zennerix.activitiesprod.service;

import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.JedisCounter;
import com.zennerix.warcar.cache.JedisFetcher;
import com.zennerix.warcar.cache.JedisUpdater;
import com.zennerix.warcar.cache.Updater;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

import redis.clients.jedis.JedisPool;

/**
 * 活动缓存（Redis）与旧系统缓存；服务配置
 */
@Configuration
@EnableConfigurationProperties(ActivityProperties.class)
public class CacheConfiguration {

    @Bean(destroyMethod = "close")
    @Primary
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host, @Value("${spring.redis.port}") int port) {
        return new JedisPool(host, port);
    }

    @Bean
    public Fetcher jedisFetcher(JedisPool jedisPool) {
        return new JedisFetcher(jedisPool);
    }

    @Bean
    public Updater jedisUpdater(JedisPool jedisPool) {
        return new JedisUpdater(jedisPool);
    }

    @Bean(destroyMethod = "close")
    public JedisPool oldJedisPool(@Value("${old.redis.host}") String host, @Value("${old.redis.port}") int port) {
        return new JedisPool(host, port);
    }

    @Bean
    public Fetcher jedisFetcherForOld() {
        // Because the class is a @Configuration, this call returns the container's single
        // oldJedisPool bean, so the null and 0 arguments do not build a new pool.
        return new JedisFetcher(oldJedisPool(null, 0));
    }

    @Bean
    public Counter jedisCounterForOld() {
        // This counter shares the same old pool instance as jedisFetcherForOld.
        return new JedisCounter(oldJedisPool(null, 0), 0);
    }
}
