/*
 * Serializable cached view of an activity, with lower-case field names, a raw parameter map,
 * descriptive text and an award-times count.
 */
package com.zennerix.activites.facade.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 活动缓存信息
 */
public class InfoActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Long here, while ActivityRequest and ActivityRedirectDto pass the activity id as a String.
     */
    private Long activityid;

    private String activityname;

    private Integer activitystate;

    /**
     * Declared as a raw Map with no key or value types, so callers must cast what they read from
     * it, and a wrong cast fails only when it runs.
     */
    private Map activityparam;

    private String activityurl;

    private String activityremark;

    private String otherremark;

    /**
     * Boxed Integer that may be null when the count is not cached.
     */
    private Integer awardtimes;

    public Long getActivityid() {
        return activityid;
    }

    public void setActivityid(Long activityid) {
        this.activityid = activityid;
    }

    public String getActivityname() {
        return activityname;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public Integer getActivitystate() {
        return activitystate;
    }

    public void setActivitystate(Integer activitystate) {
        this.activitystate = activitystate;
    }

    /**
     * Returns the stored map itself; changes made through it change this object.
     */
    public Map getActivityparam() {
        return activityparam;
    }

    public void setActivityparam(Map activityparam) {
        this.activityparam = activityparam;
    }

    public String getActivityurl() {
        return activityurl;
    }

    public void setActivityurl(String activityurl) {
        this.activityurl = activityurl;
    }

    public String getActivityremark() {
        return activityremark;
    }

    public void setActivityremark(String activityremark) {
        this.activityremark = activityremark;
    }

    public String getOtherremark() {
        return otherremark;
    }

    public void setOtherremark(String otherremark) {
        this.otherremark = otherremark;
    }

    public Integer getAwardtimes() {
        return awardtimes;
    }

    public void setAwardtimes(Integer awardtimes) {
        this.awardtimes = awardtimes;
    }
}
