/*
 * Row of the ad-position configuration table; PositionConfigMapper uses positionId as its primary
 * key for select, update and delete. activityMatched is an Integer, so it stays null until set.
 */
package com.zennerix.activitiesprod.model.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * 广告位配置
 */
public class PositionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String positionId;

    private Integer activityMatched;

    /**
     * The setters keep the Date reference they are given, so if a caller later changes that Date,
     * this row's value changes too.
     */
    private Date createTime;

    private Date modifiedTime;

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public Integer getActivityMatched() {
        return activityMatched;
    }

    public void setActivityMatched(Integer activityMatched) {
        this.activityMatched = activityMatched;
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
