/*
 * User-facing activity calls. Four take an ActivityRequest (check, display data, an int count,
 * join), and getConfig returns a string set for one ad position id.
 */
package com.zennerix.activites.facade.service;

import com.zennerix.activites.facade.model.ActivityMsgVo;
import com.zennerix.activites.facade.model.ActivityRequest;

import java.util.Set;

/**
 * 活动基础服务（展示、次数、参与）
 */
public interface ActivityBaseService {

    ActivityRequest checkRequest(ActivityRequest activityRequest);

    ActivityMsgVo get(ActivityRequest activityRequest);

    int getTime(ActivityRequest activityRequest);

    int join(ActivityRequest activityRequest);

    Set<String> getConfig(String adPositionId);
}
