/*
 * Serializable cache form of a venue, holding only its id and url.
 */
package com.zennerix.activites.facade.model.venue.dao;

import java.io.Serializable;

/**
 * 会场缓存
 */
public class VenueRedisDao implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String url;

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
}
