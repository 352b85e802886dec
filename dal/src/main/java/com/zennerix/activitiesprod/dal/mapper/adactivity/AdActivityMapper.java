/*
 * Lists the activity type strings, then the activities of one type as AdActivityInfo rows.
 */
package com.zennerix.activitiesprod.dal.mapper.adactivity;

import com.zennerix.activitiesprod.model.dao.AdActivityInfo;

import java.util.List;

/**
 * 发布活动的类型
 */
public interface AdActivityMapper {

    List<String> getAllActivityType();

    List<AdActivityInfo> getAllActivityByType(String activityType);
}
