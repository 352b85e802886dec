/*
 * Link row between one activity (Long id) and one ad position (String id), with a weight, an
 * expiry flag, its own launch control value, and create and modify times.
 * ActivityPositionRelationMapper saves rows singly or in lists, deletes them by activity or by
 * position, and sets the flag in bulk for one position.
 */
package com.zennerix.activitiesprod.dal.guide.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 活动广告位关联表
 */
public class ActivityPositionRelationDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long activityId;

    private String positionId;

    private Integer weight;

    /**
     * Per ActivityPositionRelationMapper's note, 1 marks a valid link and 0 an expired one.
     * updateIsExpired sets it for one position and a list of activity ids.
     */
    private Integer isExpired;

    private Integer launchControl;

    private Date createTime;

    private Date modifiedTime;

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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
