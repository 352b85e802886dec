/*
 * Serializable request bean holding uid, activity id, app key, business, spm and position as
 * Strings.
 */
package com.zennerix.activites.facade.model;

import java.io.Serializable;

/**
 * 活动请求参数
 */
public class ActivityRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;

    /**
     * The activity id is kept as text, so callers parse it when they need a number.
     */
    private String activityid;

    private String appkey;

    private String business;

    private String spm;

    private String position;

    /**
     * The no-argument constructor leaves every field null, for code that fills the bean through
     * its setters.
     */
    public ActivityRequest() {
    }

    /**
     * Sets only uid, activityid and position; appkey, business and spm stay null until set.
     */
    public ActivityRequest(String uid, String activityid, String position) {
        this.uid = uid;
        this.activityid = activityid;
        this.position = position;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getActivityid() {
        return activityid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getSpm() {
        return spm;
    }

    public void setSpm(String spm) {
        this.spm = spm;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
