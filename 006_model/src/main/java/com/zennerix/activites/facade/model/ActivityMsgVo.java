/*
 * Bundles an activity's cached info with its award list and an award-times count for display.
 */
package com.zennerix.activites.facade.model;

import java.io.Serializable;
import java.util.List;

/**
 * 活动展示信息
 */
public class ActivityMsgVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private InfoActivity activity;

    private List<InfoActivityAward> award;

    /**
     * Held separately from InfoActivity.awardtimes; this class does not keep the two values in
     * step.
     */
    private Integer awardtimes;

    public InfoActivity getActivity() {
        return activity;
    }

    public void setActivity(InfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the stored list itself, and it may be null when unset.
     */
    public List<InfoActivityAward> getAward() {
        return award;
    }

    public void setAward(List<InfoActivityAward> award) {
        this.award = award;
    }

    public Integer getAwardtimes() {
        return awardtimes;
    }

    public void setAwardtimes(Integer awardtimes) {
        this.awardtimes = awardtimes;
    }
}
