/*
 * Immutable pair of popup view and click counts, set once in the constructor and read through the
 * two getters; either value may be null because both are boxed Integers.
 */
package com.zennerix.activitiesprod.dal.mongo.vo;

/**
 * 弹窗曝光与点击数
 */
public class PopupCount {

    private final Integer views;

    private final Integer clicks;

    public PopupCount(Integer views, Integer clicks) {
        this.views = views;
        this.clicks = clicks;
    }

    public Integer getViews() {
        return views;
    }

    public Integer getClicks() {
        return clicks;
    }
}
