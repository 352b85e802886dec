/*
 * Serializable cache form of a float material, holding its id, url, param and style. It has the
 * same four fields as FloatMaterialPushDto but not that class's deleted and status fields.
 */
package com.zennerix.activites.facade.model.floatmaterial.dao;

import java.io.Serializable;

/**
 * 浮标素材缓存
 */
public class FloatMaterialRedisDao implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String url;

    /**
     * param and style are plain text here; this class does not parse either one.
     */
    private String param;

    private String style;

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
}
