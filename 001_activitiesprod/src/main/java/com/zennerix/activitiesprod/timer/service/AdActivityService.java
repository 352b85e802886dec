package com.zennerix.activitiesprod.timer.service;

import com.zennerix.activitiesprod.model.dao.AdActivityInfo;

import java.util.List;

/**
 * 定时任务服务
 */
public interface AdActivityService {

    /**
     * 获取所有活动类型
     */
    List<String> getAllActivityType();

    /**
     *  根据活动类型 获取该类型下所有的活动
     */
    List<AdActivityInfo> getAllActivityByType(String type);

    /**
     * 更新活动和活动类型关系缓存信息
     */
    void updateActivityTypeRelationCache();
}
