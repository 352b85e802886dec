/*
 * Data-access interface for activity styles: save, delete and fetch one by activity id, plus a
 * read of old-system activity rows for their style fields.
 */
package com.zennerix.activitiesprod.dal.guide.mapper;

import com.zennerix.activitiesprod.dal.guide.entity.ActivityStyleDO;
import com.zennerix.activitiesprod.dal.guide.entity.InfoActivityDO;

import java.util.List;

/**
 * 活动样式表
 */
public interface ActivityStyleMapper {

    int save(ActivityStyleDO activityStyleDO);

    int deleteByActivityId(Long activityId);

    ActivityStyleDO getByActivityId(Long activityId);

    /** 旧系统活动的样式字段 */
    List<InfoActivityDO> selectOldStyle();
}
