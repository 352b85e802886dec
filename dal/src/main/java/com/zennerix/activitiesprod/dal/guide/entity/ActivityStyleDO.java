/*
 * Style row for one activity, keyed by activityId, which ActivityStyleMapper saves, fetches and
 * deletes.
 */
package com.zennerix.activitiesprod.dal.guide.entity;

import java.io.Serializable;

/**
 * 活动样式表
 */
public class ActivityStyleDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long activityId;

    /**
     * getByActivityId returns a single ActivityStyleDO, so the mapper expects one style row per
     * activity.
     */
    private String activityStyle;

    /**
     * These two remarks pair with activityremark and otherremark on InfoActivityDO, which
     * ActivityStyleMapper.selectOldStyle returns from the old system's table.
     */
    private String activityRemark;

    private String otherRemark;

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

    public String getActivityStyle() {
        return activityStyle;
    }

    public void setActivityStyle(String activityStyle) {
        this.activityStyle = activityStyle;
    }

    public String getActivityRemark() {
        return activityRemark;
    }

    public void setActivityRemark(String activityRemark) {
        this.activityRemark = activityRemark;
    }

    public String getOtherRemark() {
        return otherRemark;
    }

    public void setOtherRemark(String otherRemark) {
        this.otherRemark = otherRemark;
    }
}
