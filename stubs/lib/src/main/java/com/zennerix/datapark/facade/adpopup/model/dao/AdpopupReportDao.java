package com.zennerix.datapark.facade.adpopup.model.dao;

import java.io.Serializable;

/**
 * Stand-in for the datapark report facade (another team's service): a report request, dates as yyyy-MM-dd
 */
public class AdpopupReportDao implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startTime;

    private String endTime;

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
}
