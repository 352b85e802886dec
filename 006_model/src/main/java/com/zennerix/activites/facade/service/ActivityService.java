/*
 * Activity delivery lookups: one activity by id, a Long-to-Double map per ad position, WeightEntry
 * lists per position built with an Integer-to-Integer activity factor map, and one activity for a
 * user at a position.
 */
package com.zennerix.activites.facade.service;

import com.zennerix.activites.facade.model.InfoActivity;
import com.zennerix.activites.facade.model.WeightEntry;

import java.util.List;
import java.util.Map;

/**
 * 活动投放服务
 */
public interface ActivityService {

    InfoActivity getActMsg(String actId);

    Map<Long, Double> getBizActMsg(String positionId);

    /**
     * This overload takes dafaultView and defaultRepeatClicks as strings, while
     * getActivityWeightUnderThreshold takes dafaultView as an int.
     */
    List<WeightEntry> getPerClick(String positionId, String dafaultView, String defaultRepeatClicks, Map<Integer, Integer> activityIdFactor);

    List<WeightEntry> getActivityWeightUnderThreshold(Map<Integer, Integer> activityIdFactor, String positionId, int dafaultView);

    List<WeightEntry> getPerClick(String positionId, Map<Integer, Integer> activityIdFactor);

    InfoActivity getActivity(String uid, String positionId);

    Boolean subAwardAmount(Long activityId, Long awardId);

    Boolean addAwardAmount(Long activityId, Long awardId);
}
