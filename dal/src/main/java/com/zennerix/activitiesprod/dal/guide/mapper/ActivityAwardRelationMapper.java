/*
 * Data-access interface for activity–award links: save, delete by activity, filtered lists and
 * counts, and amount changes for an activity and award pair. It also copies an award's name and
 * image onto its links, counts and lists the activities per award, and moves old-system links in
 * two steps.
 */
package com.zennerix.activitiesprod.dal.guide.mapper;

import com.zennerix.activitiesprod.dal.guide.entity.ActivityAwardDO;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityAwardRelationDO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 活动奖品关联表
 */
public interface ActivityAwardRelationMapper {

    int save(ActivityAwardRelationDO relationDO);

    int deleteByActivityId(Long activityId);

    /** 按 activityId / awardId 筛选 */
    List<ActivityAwardRelationDO> listByParam(Map params);

    Integer countByParam(Map params);

    List<ActivityAwardRelationDO> getByActivityId(Long activityId);

    /** 奖品数量减一（不小于0） */
    int subAwardAmount(@Param("activityId") Long activityId, @Param("awardId") Long awardId);

    int addAwardAmount(@Param("activityId") Long activityId, @Param("awardId") Long awardId);

    /** 同步奖品名称与图片 */
    int updateByAwardId(ActivityAwardDO activityAwardDO);

    Integer getActivityCount(Long awardId);

    List<Long> findActivityIdsByAwardId(Long awardId);

    /** 删除已迁移过的旧关联，避免重复迁移 */
    int checkOldData();

    /** 迁移旧系统活动奖品关联 */
    int move();
}
