/*
 * Transfer object binding one activity to a list of popup ids, with the activity's type and state
 * held as strings.
 */
package com.zennerix.activitiesprod.model.so.popup;

import java.io.Serializable;
import java.util.List;

/**
 * 活动与弹窗绑定so
 */
public class ActivityPopupRelationSo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long activtyId;

    private String activityType;

    /**
     * Stored and returned as the same List reference, so changes made on either side are shared.
     */
    private List<Long> popupIds;

    /**
     * A String here, whereas ActivityDO keeps activityState as an Integer.
     */
    private String activityState;

    public Long getActivtyId() {
        return activtyId;
    }

    public void setActivtyId(Long activtyId) {
        this.activtyId = activtyId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public List<Long> getPopupIds() {
        return popupIds;
    }

    public void setPopupIds(List<Long> popupIds) {
        this.popupIds = popupIds;
    }

    public String getActivityState() {
        return activityState;
    }

    public void setActivityState(String activityState) {
        this.activityState = activityState;
    }
}
