package com.zennerix.activitiesprod.api.material.remote.service;

import java.io.Serializable;

/**
 * 广告位物料
 */
public class AdMaterialApiVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long adPositionMaterialId;

    private Long mediaAdPositionId;

    private String redirectUrl;

    private String title;

    private String imageUrl;

    public Long getAdPositionMaterialId() {
        return adPositionMaterialId;
    }

    public void setAdPositionMaterialId(Long adPositionMaterialId) {
        this.adPositionMaterialId = adPositionMaterialId;
    }

    public Long getMediaAdPositionId() {
        return mediaAdPositionId;
    }

    public void setMediaAdPositionId(Long mediaAdPositionId) {
        this.mediaAdPositionId = mediaAdPositionId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
