/*
 * Row of the activity configuration table: an id plus key, value and description strings.
 * ActivityConfigMapper.addProp takes the whole row, while its other calls go by propKey.
 */
package com.zennerix.activitiesprod.model.entities;

import java.io.Serializable;

/**
 * 活动配置项
 */
public class ActivityConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * Key by which ActivityConfigMapper reads, deletes and updates a row.
     */
    private String propKey;

    private String propValue;

    private String propDesc;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public String getPropDesc() {
        return propDesc;
    }

    public void setPropDesc(String propDesc) {
        this.propDesc = propDesc;
    }
}
