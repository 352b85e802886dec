/*
 * Serializable link between one activity, identified by a Long, and one position, identified by a
 * String, with weight, expiry and launch-control values.
 */
package com.zennerix.activites.facade.model;

import java.io.Serializable;

/**
 * 活动与广告位关联
 */
public class ActivityPositionRelationDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long activityId;

    private String positionId;

    /**
     * Boxed Integer that may be null; this class does not check it against any range.
     */
    private Integer weight;

    /**
     * An Integer flag rather than a boolean, so null, 0 and other values all have to be handled by
     * callers.
     */
    private Integer isExpired;

    /**
     * Same name and type as ActivityDto.launchControl; the two beans hold separate copies.
     */
    private Integer launchControl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(Integer isExpired) {
        this.isExpired = isExpired;
    }

    public Integer getLaunchControl() {
        return launchControl;
    }

    public void setLaunchControl(Integer launchControl) {
        this.launchControl = launchControl;
    }
}
