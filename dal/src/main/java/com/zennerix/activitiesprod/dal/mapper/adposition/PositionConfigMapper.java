/*
 * Data-access interface for the ad-position configuration table, keyed by positionId, and for the
 * popup–position link table. It covers insert, select, update and delete by key, matched
 * positions, position counts and ids, and clearing or relinking a position's popups.
 */
package com.zennerix.activitiesprod.dal.mapper.adposition;

import com.zennerix.activitiesprod.model.entities.PositionConfig;

import java.util.List;

/**
 * 广告位配置表及弹窗广告位关联表
 */
public interface PositionConfigMapper {

    int insert(PositionConfig positionConfig);

    PositionConfig selectByPrimaryKey(String positionId);

    int updateByPrimaryKey(PositionConfig positionConfig);

    int deleteByPrimaryKey(String positionId);

    /** 匹配活动的广告位 */
    List<String> listMatched();

    Integer getByKey(String positionId);

    Integer findPositionCount();

    List<String> findPositionIds();

    int deletePopupPositionByPositionId(String positionId);

    /** 广告位关联所有上线的弹窗 */
    int savePopupPositoinByPositionId(String positionId);
}
