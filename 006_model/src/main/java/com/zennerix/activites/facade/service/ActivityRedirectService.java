/*
 * Declares two operations that each turn one ActivityRedirectDto into a String, named for the
 * activity URL and for its Js URL.
 */
package com.zennerix.activites.facade.service;

import com.zennerix.activites.facade.model.ActivityRedirectDto;

/**
 * 活动跳转服务
 */
public interface ActivityRedirectService {

    String getActivityUrl(ActivityRedirectDto activityInfo);

    String getActivityJsUrl(ActivityRedirectDto activityInfo);
}
