/*
 * Holds settings bound from properties under activities.config. The threshold, repeat-click,
 * factor and removal values are kept as raw strings, so any numeric parsing falls to the code that
 * reads them, while activityDb is bound as an int.
 */
package com.zennerix.activitiesprod.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Spring Boot relaxed binding maps keys such as activities.config.test-uv-threshold onto
 * testUvThreshold through the setters below.
 */
@ConfigurationProperties(prefix = "activities.config")
public class ActivitiesConfiguration {
    private String testUvThreshold;
    private String formalUvThreshold;
    /**
     * The property key must use the same spelling, for example
     * activities.config.defult-repeat-click.
     */
    private String defultRepeatClick;
    private String formalFactor;
    private String formalUvRemove;
    /**
     * Stays 0 when no property is supplied.
     */
    private int activityDb;
    public String getFormalUvRemove() {
        return formalUvRemove;
    }

    public void setFormalUvRemove(String formalUvRemove) {
        this.formalUvRemove = formalUvRemove;
    }

    public String getTestUvThreshold() {
        return testUvThreshold;
    }

    public void setTestUvThreshold(String testUvThreshold) {
        this.testUvThreshold = testUvThreshold;
    }

    public String getFormalUvThreshold() {
        return formalUvThreshold;
    }

    public void setFormalUvThreshold(String formalUvThreshold) {
        this.formalUvThreshold = formalUvThreshold;
    }

    public String getDefultRepeatClick() {
        return defultRepeatClick;
    }

    public void setDefultRepeatClick(String defultRepeatClick) {
        this.defultRepeatClick = defultRepeatClick;
    }

    public String getFormalFactor() {
        return formalFactor;
    }

    public void setFormalFactor(String formalFactor) {
        this.formalFactor = formalFactor;
    }

    public int getActivityDb() {
        return activityDb;
    }

    public void setActivityDb(int activityDb) {
        this.activityDb = activityDb;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an unset value prints as 'null'.
        return "ActivitiesConfiguration{" +
                "testUvThreshold='" + testUvThreshold + '\'' +
                ", formalUvThreshold='" + formalUvThreshold + '\'' +
                ", defultRepeatClick='" + defultRepeatClick + '\'' +
                ", formalFactor='" + formalFactor + '\'' +
                ", formalUvRemove='" + formalUvRemove + '\'' +
                ", activityDb=" + activityDb +
                '}';
    }
}
