/*
 * Holds settings bound from configuration keys under the "api" prefix, and each field keeps its
 * default when its key is absent. Spring Boot binds values through the setters, so every field
 * needs its getter and setter pair. Through relaxed binding, a key such as api.counter-db-index
 * overrides counterDbIndex.
 */
package com.zennerix.activitiesprod.api.material.remote.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "api")
public class ApiProperties {
    /**
     * Read only through getCounterDbIndex, and stays 2 when api.counter-db-index is not set.
     */
    private int counterDbIndex = 2;
    private String adHost = "http://m.adsite.example";
    private String redirectUrl = "http://test.api.adplatform.example/adapi/adMaterialApi/redirectAdUrl";
    /**
     * This URL and centralIncrUrl default to the same host and path and differ only in the last
     * segment, find versus incr.
     */
    private String centralAdMaterialUrl = "http://central.adcenter.example/adMaterialApi/find";
    private String centralIncrUrl = "http://central.adcenter.example/adMaterialApi/incr";

    public int getCounterDbIndex() {
        return counterDbIndex;
    }

    public void setCounterDbIndex(int counterDbIndex) {
        this.counterDbIndex = counterDbIndex;
    }

    public String getAdHost() {
        return adHost;
    }

    public void setAdHost(String adHost) {
        this.adHost = adHost;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getCentralAdMaterialUrl() {
        return centralAdMaterialUrl;
    }

    public void setCentralAdMaterialUrl(String centralAdMaterialUrl) {
        this.centralAdMaterialUrl = centralAdMaterialUrl;
    }

    public String getCentralIncrUrl() {
        return centralIncrUrl;
    }

    public void setCentralIncrUrl(String centralIncrUrl) {
        this.centralIncrUrl = centralIncrUrl;
    }
}
