/*
 * Declares the back-office operations on an activity and on the data attached to it: its base
 * record, its style, and its award and position relation lists. Each of these has lookups, counts,
 * paged listing and deletes. Relation lists are saved with the activity id passed next to the
 * list, not inside each item. Several methods work from position ids alone, linking positions to
 * activities or popups and marking relations expired.
 */
package com.zennerix.activites.facade.service;

import com.zennerix.activites.facade.model.ActivityAwardRelationDto;
import com.zennerix.activites.facade.model.ActivityDto;
import com.zennerix.activites.facade.model.ActivityPositionRelationDto;
import com.zennerix.activites.facade.model.ActivityStyleDto;

import java.util.List;
import java.util.Map;

/**
 * 活动后台管理服务
 */
public interface ActivityBackService {

    ActivityDto saveBaseActivity(ActivityDto activityDto);

    void deleteActivityStyle(Long activityId);

    void saveActivityStyle(ActivityStyleDto activityStyleDto);

    void saveActivityAwardRelationList(List<ActivityAwardRelationDto> activityAwardRelationList, Long activityId);

    void saveActivityPositionRelationList(List<ActivityPositionRelationDto> activityPositionRelationDtoList, Long activityId);

    void updateActivityStatus(ActivityDto activityDto);

    /**
     * Declares a checked Exception, so every caller must catch it or pass it on;
     * findActivityByPage does the same.
     */
    ActivityDto findActivityById(Long id) throws Exception;

    List<ActivityAwardRelationDto> findActivityAwardRelationListByActivityId(Long activityId);

    Integer findActivityPositionCount(Long activityId);

    List<ActivityPositionRelationDto> findActivityPositionListByActivityId(Long activityId);

    ActivityStyleDto findActivityStyleByActivityId(Long activityId);

    /**
     * Takes a raw Map, so the compiler checks neither the filter keys nor their value types.
     */
    Integer findTotalCount(Map params);

    List<ActivityDto> findActivityByPage(Map params) throws Exception;

    Integer findActivityAwardRelationCount(Long activityId);

    List<String> findActivityPositionIdList(Long activityId);

    void deleteActivityPositionRelationByActivityId(Long activityId);

    void deleteActivityAwardRelationByActivityId(Long activityId);

    void saveActivityPOsitionRelationList(List<String> positionIds);

    /**
     * Overload for a single position id with a Boolean switch, next to the list form above.
     */
    void saveActivityPOsitionRelationList(String positionId, Boolean flag);

    void updateIsExpired(String positionId, List<Long> activityIds);

    void savePopupPositionRelationList(List<String> positionIds);
}
