/*
 * Key–value configuration access: add a property from a DTO, read or delete it by key, or
 * saveOrUpdate with key, value and description; the writes return an int.
 */
package com.zennerix.activites.facade.service;

import com.zennerix.activites.facade.model.ActivityConfigDto;

/**
 * 活动配置项服务
 */
public interface ActivityConfigService {

    int addProp(ActivityConfigDto activityConfigDto);

    String getByKey(String key);

    int deleteByKey(String key);

    int saveOrUpdate(String propKey, String propValue, String desc);
}
