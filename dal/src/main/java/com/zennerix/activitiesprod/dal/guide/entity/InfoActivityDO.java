/*
 * Row of the old system's activity table, with all-lowercase field names.
 * ActivityStyleMapper.selectOldStyle returns these rows as the old activities' style fields.
 */
package com.zennerix.activitiesprod.dal.guide.entity;

import java.io.Serializable;

/**
 * 旧系统活动表
 */
public class InfoActivityDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Long id, the same type as ActivityStyleDO.activityId.
     */
    private Long activityid;

    private String activitytype;

    /**
     * Counterparts of ActivityStyleDO's activityRemark and otherRemark.
     */
    private String activityremark;

    private String otherremark;

    /**
     * activityattr and indexbanner have no counterpart on ActivityStyleDO.
     */
    private String activityattr;

    private String indexbanner;

    public Long getActivityid() {
        return activityid;
    }

    public void setActivityid(Long activityid) {
        this.activityid = activityid;
    }

    public String getActivitytype() {
        return activitytype;
    }

    public void setActivitytype(String activitytype) {
        this.activitytype = activitytype;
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

    public String getActivityattr() {
        return activityattr;
    }

    public void setActivityattr(String activityattr) {
        this.activityattr = activityattr;
    }

    public String getIndexbanner() {
        return indexbanner;
    }

    public void setIndexbanner(String indexbanner) {
        this.indexbanner = indexbanner;
    }
}
