/*
 * Link row between one activity and one award, keyed by activityId and awardId. It also holds the
 * award's name and image and an award amount for that link.
 */
package com.zennerix.activitiesprod.dal.guide.entity;

import java.io.Serializable;

/**
 * 活动奖品关联表
 */
public class ActivityAwardRelationDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long activityId;

    private Long awardId;

    /**
     * Same fields as on ActivityAwardDO; ActivityAwardRelationMapper.updateByAwardId takes an
     * ActivityAwardDO to set them.
     */
    private String awardName;

    private String awardImg;

    /**
     * Integer count for each activity and award pair, which
     * ActivityAwardRelationMapper.subAwardAmount and addAwardAmount change by that pair.
     */
    private Integer awardAmount;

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

    public Long getAwardId() {
        return awardId;
    }

    public void setAwardId(Long awardId) {
        this.awardId = awardId;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public String getAwardImg() {
        return awardImg;
    }

    public void setAwardImg(String awardImg) {
        this.awardImg = awardImg;
    }

    public Integer getAwardAmount() {
        return awardAmount;
    }

    public void setAwardAmount(Integer awardAmount) {
        this.awardAmount = awardAmount;
    }
}
