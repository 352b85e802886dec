/*
 * Holds one row of click statistics for a parent popup: the popup's id and creation time, a record
 * id, the latest day's click and display counts with the day they belong to, and a click rate with
 * the time it was last updated. Its getters and setters store and return values as given, with no
 * derivation or checks between fields.
 */
package com.zennerix.activitiesprod.model.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * @description: 运营系统父弹窗点击率
 */
public class AdPopupClickRate implements Serializable{

    /**
     * 父级弹窗ID
     */
    private Long popupId;

    /**
     * 父级弹窗创建时间
     */
    private Date popupCreateTime;

    /**
     * 点击率ID 
     */
    private Long id;

    /**
     * 最近一天父级弹窗点击数 
     */
    private Long lastdayClickPv;

    /**
     * 最近一天父级弹窗展示数 
     */
    private Long lastdayOpenPv;

    /**
     * 最近一天 如:20180507 
     */
    private String lastDay;

    /**
     * 点击率更新时间
     */
    private Date clickrateUpdatetime;

    /**
     * 父级弹窗点击率 
     */
    private double clickrate;

    public Long getPopupId() {
        return popupId;
    }

    public void setPopupId(Long popupId) {
        this.popupId = popupId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The count is a boxed Long and stays null until set, so unboxing it into a long without a
     * check throws NullPointerException.
     */
    public Long getLastdayClickPv() {
        return lastdayClickPv;
    }

    public void setLastdayClickPv(Long lastdayClickPv) {
        this.lastdayClickPv = lastdayClickPv;
    }

    public Long getLastdayOpenPv() {
        return lastdayOpenPv;
    }

    public void setLastdayOpenPv(Long lastdayOpenPv) {
        this.lastdayOpenPv = lastdayOpenPv;
    }

    public String getLastDay() {
        return lastDay;
    }

    public void setLastDay(String lastDay) {
        this.lastDay = lastDay;
    }

    public Date getClickrateUpdatetime() {
        return clickrateUpdatetime;
    }

    public void setClickrateUpdatetime(Date clickrateUpdatetime) {
        this.clickrateUpdatetime = clickrateUpdatetime;
    }

    /**
     * Being a primitive double, the rate reads 0.0 when never set, so an unset rate cannot be told
     * apart from a real zero.
     */
    public double getClickrate() {
        return clickrate;
    }

    public void setClickrate(double clickrate) {
        this.clickrate = clickrate;
    }

    public Date getPopupCreateTime() {
        return popupCreateTime;
    }

    public void setPopupCreateTime(Date popupCreateTime) {
        this.popupCreateTime = popupCreateTime;
    }
}
