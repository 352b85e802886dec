/*
 * Serializable pair of an activity id and its type, both strings, returned one per row by
 * AdActivityMapper.getAllActivityByType.
 */
package com.zennerix.activitiesprod.model.dao;

import java.io.Serializable;

/**
 * 活动与活动类型
 */
public class AdActivityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as a String, unlike the Long activity ids on the guide entities.
     */
    private String activityId;

    private String activityType;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }
}
