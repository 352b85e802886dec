/*
 * Serializable float-material push message. It carries the same id, url, param and style as the
 * cached form, plus deleted and status values that the cached form does not keep.
 */
package com.zennerix.activites.facade.model.floatmaterial.dto;

import java.io.Serializable;

/**
 * 浮标素材推送
 */
public class FloatMaterialPushDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String url;

    private String param;

    private String style;

    /**
     * A Boolean object, so it can be null as well as true or false, and code that unboxes it must
     * handle null.
     */
    private Boolean deleted;

    /**
     * Boxed Integer; this class attaches no meaning or range to it.
     */
    private Integer status;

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

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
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
}
