/*
 * Carries the popup data sent back to callers: the data row id, popup id, script address,
 * parameter text and type code, all stored and returned unchanged.
 */
package com.zennerix.activitiesprod.model.vo;

import java.io.Serializable;

/**
 * 弹窗Vo
 */
public class PopupVo implements Serializable {

    /**
     * Fixed version number so serialized instances stay readable across compatible class changes.
     */
    private static final long serialVersionUID = -1927671622255221703L;
    //弹窗数据id
    private String tableId;

    //弹窗id
    private String popupId;

    //js地址
    private String jsUrl;

    //弹窗参数
    private String popupParams;

    //弹窗类型
    private Integer popupType;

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
     * The type is a boxed Integer and is null when never set, so compare it with equals or check
     * for null before unboxing.
     */
    public Integer getPopupType() {
        return popupType;
    }

    public void setPopupType(Integer popupType) {
        this.popupType = popupType;
    }
}
