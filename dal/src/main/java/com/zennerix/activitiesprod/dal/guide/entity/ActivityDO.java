/*
 * Activity table row: name, type, an Integer state, a URL, award times, start and end times,
 * launch weekday and launch control settings, and a default flag. ActivityMapper reads and writes
 * it. It selects on these fields for paging, closing expired activities, launch control and
 * default fallback.
 */
package com.zennerix.activitiesprod.dal.guide.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 活动表
 */
public class ActivityDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String activityName;

    private String activityType;

    /**
     * Integer state that ActivityMapper filters on in listByParam and that updateByNowTime changes
     * once endTime has passed.
     */
    private Integer activityState;

    private String activityUrl;

    private Integer awardTimes;

    /**
     * The Date getters and setters share the given reference without copying it.
     */
    private Date startTime;

    /**
     * Compared with the current time by ActivityMapper.updateByNowTime, per its note.
     */
    private Date endTime;

    private String launchWeekday;

    /**
     * The value ActivityMapper.findActivityIdsByLaunchControl matches; listMatchedActivity takes
     * the rows where it is 0.
     */
    private Integer launchControl;

    /**
     * Integer flag behind ActivityMapper.selectDefaultAct, which lists the default activities.
     */
    private Integer isDefault;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Integer getActivityState() {
        return activityState;
    }

    public void setActivityState(Integer activityState) {
        this.activityState = activityState;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public Integer getAwardTimes() {
        return awardTimes;
    }

    public void setAwardTimes(Integer awardTimes) {
        this.awardTimes = awardTimes;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getLaunchWeekday() {
        return launchWeekday;
    }

    public void setLaunchWeekday(String launchWeekday) {
        this.launchWeekday = launchWeekday;
    }

    public Integer getLaunchControl() {
        return launchControl;
    }

    public void setLaunchControl(Integer launchControl) {
        this.launchControl = launchControl;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }
}
