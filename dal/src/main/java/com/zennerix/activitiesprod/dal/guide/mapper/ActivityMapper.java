/*
 * Data-access interface for the activity table: save, update and get by id, filtered paging with a
 * count, and closing expired activities. It also returns id or row lists by launch control, by
 * default flag, or for all activities.
 */
package com.zennerix.activitiesprod.dal.guide.mapper;

import com.zennerix.activitiesprod.dal.guide.entity.ActivityDO;

import java.util.List;
import java.util.Map;

/**
 * 活动表
 */
public interface ActivityMapper {

    int save(ActivityDO activityDO);

    int updateById(ActivityDO activityDO);

    ActivityDO getById(Long id);

    /** 按 activityName / activityState / activityType 筛选，pageStart + pageSize 分页 */
    List<ActivityDO> listByParam(Map params);

    Integer countByParam(Map params);

    /** 已过结束时间的发布活动置为关闭 */
    int updateByNowTime();

    /**
     * Takes a primitive int, so a null launch control cannot be passed.
     */
    List<Long> findActivityIdsByLaunchControl(int launchControl);

    /** 全量投放（launchControl=0）的活动 */
    List<ActivityDO> listMatchedActivity();

    /** 兜底（默认）的发布活动 */
    List<Long> selectDefaultAct();

    List<Long> selectAllIds();

    /** 迁移旧系统活动 */
    int move();
}
