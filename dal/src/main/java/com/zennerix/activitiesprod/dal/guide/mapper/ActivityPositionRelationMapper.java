/*
 * Data-access interface for activity–position links: single and list saves, deletes by activity or
 * by positions, filtered lists and counts, and position ids per activity. It also covers bulk
 * expiry, lookups of live links, and batch marking and moving of the old system's duplicate links.
 */
package com.zennerix.activitiesprod.dal.guide.mapper;

import com.zennerix.activitiesprod.dal.guide.entity.ActivityPositionRelationDO;

import java.util.List;
import java.util.Map;

/**
 * 活动广告位关联表（isExpired：1 有效，0 失效）
 */
public interface ActivityPositionRelationMapper {

    int save(ActivityPositionRelationDO relationDO);

    /**
     * Batch form of save that inserts many rows in one call.
     */
    int saveList(List<ActivityPositionRelationDO> list);

    int deleteByActivityId(Long activityId);

    int deleteByPositionId(String positionId);

    int deleteByPositionIds(List<String> positionIds);

    /** 按 activityId / positionId 筛选 */
    List<ActivityPositionRelationDO> listByParam(Map params);

    Integer countByParam(Map params);

    List<String> getPositionIdsByActivity(Long activityId);

    /** positionId 下 activityIds 的关联置为失效 */
    int updateIsExpired(Map params);

    /** 投放中的活动的有效关联 */
    List<ActivityPositionRelationDO> selectPostionAct();

    /** 指定广告位下投放中的活动的有效关联 */
    List<ActivityPositionRelationDO> selectPostionAct(List<String> positionIds);

    /** 旧系统关联中尚未标记的重复记录（每次最多500条） */
    List<Long> selectOldData();

    /**
     * Takes ids such as those selectOldData returns, up to 500 per batch.
     */
    int markOldData(List<Long> ids);

    /** 迁移旧系统未重复的关联 */
    int move();
}
