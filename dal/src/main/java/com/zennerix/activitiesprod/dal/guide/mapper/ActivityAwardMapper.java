/*
 * Data-access interface for the award table: save, update by id, get by id, a filtered page and
 * its count from a raw Map, and a move of the old system's awards.
 */
package com.zennerix.activitiesprod.dal.guide.mapper;

import com.zennerix.activitiesprod.dal.guide.entity.ActivityAwardDO;

import java.util.List;
import java.util.Map;

/**
 * 奖品表
 */
public interface ActivityAwardMapper {

    int save(ActivityAwardDO activityAwardDO);

    int updateById(ActivityAwardDO activityAwardDO);

    ActivityAwardDO getById(Long id);

    /** 按 awardName 筛选，pageStart + pageSize 分页 */
    List<ActivityAwardDO> listByParam(Map params);

    Integer countByParam(Map params);

    /** 迁移旧系统奖品 */
    int move();
}
