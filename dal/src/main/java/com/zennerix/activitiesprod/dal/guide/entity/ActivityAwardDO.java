/*
 * Award table row: id, name and image. ActivityAwardRelationMapper.updateByAwardId takes this
 * type, and ActivityAwardRelationDO carries the same name and image fields.
 */
package com.zennerix.activitiesprod.dal.guide.entity;

import java.io.Serializable;

/**
 * 奖品表
 */
public class ActivityAwardDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String awardName;

    private String awardImg;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public String getAwardImg() {
        return awardImg;
    }

    public void setAwardImg(String awardImg) {
        this.awardImg = awardImg;
    }
}
