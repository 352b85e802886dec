/*
 * Serializable push message that applies one award, given by id, name and image, to a list of
 * activity ids.
 */
package com.zennerix.activites.facade.model.push;

import java.io.Serializable;
import java.util.List;

/**
 * 奖品推送
 */
public class AwardPush implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One push covers several activities; the list may be null or empty, and the getter returns
     * the stored list itself.
     */
    private List<Long> activityIds;

    /**
     * Boxed Long, while the award's name and image are sent as plain strings.
     */
    private Long awardId;

    private String awardName;

    private String awardImg;

    public List<Long> getActivityIds() {
        return activityIds;
    }

    public void setActivityIds(List<Long> activityIds) {
        this.activityIds = activityIds;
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
}
