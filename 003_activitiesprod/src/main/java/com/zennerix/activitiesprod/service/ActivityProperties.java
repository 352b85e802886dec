/*
 * Holds the settings bound from properties under the "activity" prefix: a cache database number, a
 * redirect address and an ad host. Spring fills them through the setters because
 * CacheConfiguration enables this class with @EnableConfigurationProperties.
 */
package com.zennerix.activitiesprod.service;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 活动服务配置：缓存库、广告点击中转地址、广告平台地址
 */
@ConfigurationProperties(prefix = "activity")
public class ActivityProperties {

    /**
     * Primitive int, so it stays 0 when the property is absent.
     */
    private int db;

    private String redirectUrl;

    private String adHost;

    public int getDb() {
        return db;
    }

    public void setDb(int db) {
        this.db = db;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getAdHost() {
        return adHost;
    }

    public void setAdHost(String adHost) {
        this.adHost = adHost;
    }
}
