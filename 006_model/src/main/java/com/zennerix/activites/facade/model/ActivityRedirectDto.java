/*
 * Serializable bean carrying a redirect request's fields as plain Strings with getters and
 * setters. It does no parsing or validation.
 */
package com.zennerix.activites.facade.model;

import java.io.Serializable;

/**
 * 活动跳转请求
 */
public class ActivityRedirectDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field here is a String, including activityid, so numeric ids must be parsed by the
     * code that uses this bean.
     */
    private String business;

    private String appKey;

    private String appEntrance;

    private String uid;

    /**
     * String form of the activity id, unlike the Long id used in ActivityDto.
     */
    private String activityid;

    /**
     * The fields i and f are passed through as strings without interpretation in this class.
     */
    private String i;

    private String f;

    private String origin;

    private String spm;

    /**
     * Stored as given; this class does not check its format.
     */
    private String ipAddress;

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppEntrance() {
        return appEntrance;
    }

    public void setAppEntrance(String appEntrance) {
        this.appEntrance = appEntrance;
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

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getSpm() {
        return spm;
    }

    public void setSpm(String spm) {
        this.spm = spm;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
