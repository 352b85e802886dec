/*
 * Serializable cached award entry holding only a name and an image string, with no id or link to
 * an activity.
 */
package com.zennerix.activites.facade.model;

import java.io.Serializable;

/**
 * 活动奖品缓存信息
 */
public class InfoActivityAward implements Serializable {

    private static final long serialVersionUID = 1L;

    private String awardname;

    private String awardimg;

    public String getAwardname() {
        return awardname;
    }

    public void setAwardname(String awardname) {
        this.awardname = awardname;
    }

    public String getAwardimg() {
        return awardimg;
    }

    public void setAwardimg(String awardimg) {
        this.awardimg = awardimg;
    }
}
