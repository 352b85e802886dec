package com.zennerix.activitiesprod.dal.guide.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 弹窗表（按PopupSo的属性推送）
 */
public class AdPopup implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String popupId;

    private Integer popupType;

    private Integer popupStatus;

    private String jsUrl;

    private String popupParams;

    private String activityTypes;

    private List<String> childs;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPopupId() {
        return popupId;
    }

    public void setPopupId(String popupId) {
        this.popupId = popupId;
    }

    public Integer getPopupType() {
        return popupType;
    }

    public void setPopupType(Integer popupType) {
        this.popupType = popupType;
    }

    public Integer getPopupStatus() {
        return popupStatus;
    }

    public void setPopupStatus(Integer popupStatus) {
        this.popupStatus = popupStatus;
    }

    public String getJsUrl() {
        return jsUrl;
    }

    public void setJsUrl(String jsUrl) {
        this.jsUrl = jsUrl;
    }

    public String getPopupParams() {
        return popupParams;
    }

    public void setPopupParams(String popupParams) {
        this.popupParams = popupParams;
    }

    public String getActivityTypes() {
        return activityTypes;
    }

    public void setActivityTypes(String activityTypes) {
        this.activityTypes = activityTypes;
    }

    public List<String> getChilds() {
        return childs;
    }

    public void setChilds(List<String> childs) {
        this.childs = childs;
    }

    /**
     * 缓存中的弹窗数据id
     */
    public String getTableId() {
        return String.valueOf(id);
    }
}
