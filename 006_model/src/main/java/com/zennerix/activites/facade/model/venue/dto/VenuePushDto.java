/*
 * Serializable venue push message with id, url, deletion flag, status, auto-switch setting and a
 * start and end time. The times use java.util.Date, whereas ActivityDto keeps its times as
 * strings.
 */
package com.zennerix.activites.facade.model.venue.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 会场推送
 */
public class VenuePushDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String url;

    /**
     * A Boolean object, so null is possible in addition to true and false.
     */
    private Boolean deleted;

    private Integer status;

    /**
     * Integer setting with no meaning or range fixed by this class.
     */
    private Integer autoSwitch;

    /**
     * The getters return the stored Date objects themselves, and Date is mutable, so changing a
     * returned value changes this DTO.
     */
    private Date startTime;

    /**
     * This class does not check that endTime comes after startTime.
     */
    private Date endTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(Integer autoSwitch) {
        this.autoSwitch = autoSwitch;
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
}
