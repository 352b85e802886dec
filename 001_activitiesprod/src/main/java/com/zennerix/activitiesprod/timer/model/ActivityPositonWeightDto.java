/*
 * Plain holder that pairs an activity ID with an integer intervention factor; both are nullable
 * and the setters do no checks.
 */
package com.zennerix.activitiesprod.timer.model;

public class ActivityPositonWeightDto {
    private Integer activityId;//活动ID

    private Integer interventionFactor;//因子

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public Integer getInterventionFactor() {
        return interventionFactor;
    }

    public void setInterventionFactor(Integer interventionFactor) {
        this.interventionFactor = interventionFactor;
    }
}
