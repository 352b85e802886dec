/*
 * Reads the online non-card popups and links one ad position to a list of popup ids.
 */
package com.zennerix.activitiesprod.dal.mapper.adpopup;

import com.zennerix.activitiesprod.dal.guide.entity.AdPopup;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 弹窗表
 */
public interface AdPopupMapper {

    /** 上线的广告位弹窗（非集卡） */
    List<AdPopup> findSelectAll();

    int savePopupPositionRelation(@Param("positionId") String positionId, @Param("popupIds") List<Long> popupIds);
}
