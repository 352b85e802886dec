/*
 * Creates one Redis pool from the spring.redis host and port and closes it when the context shuts
 * down. That pool is shared by a Fetcher for reads and a Counter. The Counter also receives
 * ApiProperties.getCounterDbIndex(), so counting can be pointed at a setting distinct from the
 * fetcher's.
 */
package com.zennerix.activitiesprod.api.material.remote.configure;

import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.JedisCounter;
import com.zennerix.warcar.cache.JedisFetcher;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.JedisPool;

/**
 * Redis 缓存与计数器
 */
@Configuration
public class CacheConfiguration {

    @Bean(destroyMethod = "close")
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host, @Value("${spring.redis.port}") int port) {
        return new JedisPool(host, port);
    }

    @Bean
    public Fetcher jedisFetcher(JedisPool jedisPool) {
        return new JedisFetcher(jedisPool);
    }

    @Bean
    public Counter jedisCounter(JedisPool jedisPool, ApiProperties properties) {
        // ApiProperties is available for injection because the application class enables it with
        // @EnableConfigurationProperties.
        return new JedisCounter(jedisPool, properties.getCounterDbIndex());
    }
}
