/*
 * Serializable transfer bean for an activity, carrying its identity, type, state, URL, timing,
 * launch settings, style and award relations as plain fields with getters and setters and no
 * logic.
 */
package com.zennerix.activites.facade.model;

import java.io.Serializable;
import java.util.List;

/**
 * 活动
 */
public class ActivityDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Numeric id, whereas the request beans in this package carry the activity id as a String.
     */
    private Long id;

    private String activityName;

    private String activityType;

    /**
     * Boxed Integer, so an unset state reads as null rather than 0, and callers comparing it must
     * handle null.
     */
    private Integer activityState;

    private String activityUrl;

    /**
     * Boxed count that may be null when not supplied.
     */
    private Integer awardTimes;

    /**
     * Start and end times are stored as text, so any parsing or ordering of them happens outside
     * this class.
     */
    private String startTime;

    private String endTime;

    /**
     * Also kept as text; this class places no format on it.
     */
    private String launchWeekday;

    /**
     * Same field name and type as launchControl in ActivityPositionRelationDto; that bean carries
     * its own separate copy.
     */
    private Integer launchControl;

    /**
     * An Integer flag rather than a boolean, so callers test its value and must allow for null.
     */
    private Integer isDefault;

    private Integer showState;

    private ActivityStyleDto activityStyle;

    /**
     * The getter returns the stored list itself, so changes made through it change this DTO.
     */
    private List<ActivityAwardRelationDto> activityAwardList;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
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

    public Integer getShowState() {
        return showState;
    }

    public void setShowState(Integer showState) {
        this.showState = showState;
    }

    public ActivityStyleDto getActivityStyle() {
        return activityStyle;
    }

    public void setActivityStyle(ActivityStyleDto activityStyle) {
        this.activityStyle = activityStyle;
    }

    public List<ActivityAwardRelationDto> getActivityAwardList() {
        return activityAwardList;
    }

    public void setActivityAwardList(List<ActivityAwardRelationDto> activityAwardList) {
        this.activityAwardList = activityAwardList;
    }
}
