/*
 * Carries the criteria for a basic popup query: table and popup ids, type and status codes, a
 * script address, parameter text, a list of child popup entries and a text of activity types.
 * Every field is optional, so any field left unset reads as null, and the getters return exactly
 * what the setters stored.
 */
package com.zennerix.activitiesprod.model.so.popup;

import java.io.Serializable;
import java.util.List;

/**
 * 弹窗基础查询so
 */
public class PopupSo implements Serializable {

    /**
     * Fixed version number so that serialized instances stay readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 4316317872224148200L;
    //表id
    private String tableId;

    //弹窗id
    private String popupId;

    //弹窗类型
    private Integer popupType;

    //弹窗状态
    private Integer popupStatus;

    //jsURL
    private String jsUrl;

    //弹窗参数
    private String popupParams;

    //子弹窗
    private List<String> childs;
    
    //弹窗中类型
    private String activityTypes;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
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

    /**
     * Returns the list object that was stored, not a copy, so changes made through it also change
     * this query object.
     */
    public List<String> getChilds() {
        return childs;
    }

    public void setChilds(List<String> childs) {
        this.childs = childs;
    }

    public String getActivityTypes() {
        return activityTypes;
    }

    public void setActivityTypes(String activityTypes) {
        this.activityTypes = activityTypes;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while the Integer and list fields are not; a
        // null tableId prints as tableId='null', and a null popupType as popupType=null.
        return "PopupSo{" +
                "tableId='" + tableId + '\'' +
                ", popupId='" + popupId + '\'' +
                ", popupType=" + popupType +
                ", popupStatus=" + popupStatus +
                ", jsUrl='" + jsUrl + '\'' +
                ", popupParams='" + popupParams + '\'' +
                ", childs=" + childs +
                ", activityTypes='" + activityTypes + '\'' +
                '}';
    }
}
