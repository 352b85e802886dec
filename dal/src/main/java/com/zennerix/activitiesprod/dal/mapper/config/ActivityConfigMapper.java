/*
 * Data-access interface for configuration properties: add a whole row, then read, delete or update
 * it by propKey.
 */
package com.zennerix.activitiesprod.dal.mapper.config;

import com.zennerix.activitiesprod.model.entities.ActivityConfig;

import org.apache.ibatis.annotations.Param;

/**
 * 活动配置项表
 */
public interface ActivityConfigMapper {

    int addProp(ActivityConfig activityConfig);

    String getByKey(String propKey);

    int deleteByKey(String propKey);

    /**
     * Changes only the value; the description field on ActivityConfig is not among its parameters.
     */
    int updateByKey(@Param("propKey") String propKey, @Param("propValue") String propValue);
}
