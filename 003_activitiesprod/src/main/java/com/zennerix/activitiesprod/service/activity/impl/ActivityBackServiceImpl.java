/*
 * Backs activity administration: it saves an activity's base record and replaces its style, award
 * and ad-position links, reads them back as DTOs, and maintains which positions are tied to which
 * activities. Each save of a child set first deletes everything stored for the activity or
 * position and then writes the new rows, so callers pass the full desired set rather than a delta.
 * Activity reads derive a display state from the stored publish state, the start and end times and
 * today's weekday from dayForWeek, and turn the stored Dates into yyyy-MM-dd HH:mm:ss strings.
 * Position rebuilds link a position to the activity ids the mapper returns for launch control 0.
 */
package com.zennerix.activitiesprod.service.activity.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.facade.model.ActivityAwardRelationDto;
import com.zennerix.activites.facade.model.ActivityDto;
import com.zennerix.activites.facade.model.ActivityPositionRelationDto;
import com.zennerix.activites.facade.model.ActivityStyleDto;
import com.zennerix.activites.facade.service.ActivityBackService;
import com.zennerix.activitiesprod.common.utils.BeanUtil;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityAwardRelationDO;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityDO;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityPositionRelationDO;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityStyleDO;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityAwardRelationMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityPositionRelationMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityStyleMapper;
import com.zennerix.activitiesprod.dal.mapper.adposition.PositionConfigMapper;
import com.zennerix.activitiesprod.model.constant.MatchConstant;
import com.zennerix.activitiesprod.model.entities.PositionConfig;
import com.zennerix.util.DateUtil;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

@Service(version = "1.0.0")
public class ActivityBackServiceImpl implements ActivityBackService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityBackServiceImpl.class);

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private ActivityStyleMapper activityStyleMapper;
    @Autowired
    private ActivityAwardRelationMapper activityAwardRelationMapper;

    @Autowired
    private ActivityPositionRelationMapper activityPositionRelationMapper;

    @Autowired
    private PositionConfigMapper positionConfigMapper;

    /**
     * Inserts when the DTO has no id and updates by id otherwise; the DTO is returned carrying the
     * id the DO holds after save, so a caller can go on to save style, awards and positions
     * against it.
     */
    public ActivityDto saveBaseActivity(ActivityDto activityDto) {

        ActivityDO activityDO = new ActivityDO();
        // The start and end times are strings on the DTO and Dates on the DO, so they are
        // converted and set separately below after the plain property copy.
        BeanUtil.copy(activityDto, activityDO);

        try {
            // A time string DateUtil cannot parse aborts the save with IllegalArgumentException
            // before anything is written; any other exception is only printed and the save goes
            // on.
            activityDO.setStartTime(DateUtil.strToDate(activityDto.getStartTime()));
            activityDO.setEndTime(DateUtil.strToDate(activityDto.getEndTime()));
        } catch (ParseException e) {
            throw new IllegalArgumentException("活动时间格式错误：" + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != activityDto.getId()) {

            activityMapper.updateById(activityDO);

        } else {
            activityMapper.save(activityDO);

            activityDto.setId(activityDO.getId());
        }

        return activityDto;
    }

    public void deleteActivityStyle(Long activityId) {
        activityStyleMapper.deleteByActivityId(activityId);
    }

    /**
     * Replaces the activity's style: rows stored for the activity are deleted before the new one
     * is inserted.
     */
    public void saveActivityStyle(ActivityStyleDto activityStyleDto) {
        activityStyleMapper.deleteByActivityId(activityStyleDto.getActivityId());
        activityStyleMapper.save(BeanUtil.copy(activityStyleDto, ActivityStyleDO.class));
    }

    /**
     * Replace-all: every award relation of activityId is deleted, then each list entry is inserted
     * one at a time; an empty list leaves the activity with no awards. Rows are stored with the
     * activity id each entry carries.
     */
    public void saveActivityAwardRelationList(List<ActivityAwardRelationDto> activityAwardRelationList, Long activityId) {
        activityAwardRelationMapper.deleteByActivityId(activityId);
        for (int i = 0; i < activityAwardRelationList.size(); i++) {
            activityAwardRelationMapper.save(BeanUtil.copy(activityAwardRelationList.get(i),
                    ActivityAwardRelationDO.class));
        }
    }

    /**
     * Same replace-all pattern as the award list, but the new rows go in with a single saveList
     * call.
     */
    public void saveActivityPositionRelationList(List<ActivityPositionRelationDto> activityPositionRelationDtoList,
                                                 Long activityId) {

        activityPositionRelationMapper.deleteByActivityId(activityId);
        activityPositionRelationMapper.saveList(BeanUtil.copyList(activityPositionRelationDtoList,
                ActivityPositionRelationDO.class));
    }

    /**
     * Writes the copied DO through updateById, so the DTO must have its id set.
     */
    public void updateActivityStatus(ActivityDto activityDto) {
        activityMapper.updateById(BeanUtil.copy(activityDto, ActivityDO.class));
    }

    /**
     * The null check below covers an id with no activity; in that case dto is returned as is
     * without any state or time handling.
     */
    public ActivityDto findActivityById(Long id) throws Exception {

        ActivityDO activityDO = activityMapper.getById(id);

        ActivityDto dto = BeanUtil.copy(activityDO, ActivityDto.class);
        if (null != dto) {

            Date now = new Date();

            // dayForWeek gives 0 for Sunday through 6 for Saturday; launchWeekday is tested with
            // String.contains, so a stored value such as 1,3,5 matches on a Wednesday, whose value
            // is 3.
            String weekday = dayForWeek(now);

            Date startTime = activityDO.getStartTime();
            Date endTime = activityDO.getEndTime();
            // 活动状态为未发布，前台展示状态也为未发布
            if (dto.getActivityState() == 0) {
                dto.setShowState(2);
            }
            // 活动状态为发布，判断：当前时间大于活动开始时间，并且小于活动结束时间，并且当前星期在发布周期内
            // 满足上面三个条件的，前台展示状态也为发布
            else if (dto.getActivityState() == 1 && null != startTime && null != endTime && now.getTime() > startTime.getTime() &&
                    now.getTime() < endTime.getTime() && dto.getLaunchWeekday().contains(weekday)) {
                // Example: published, start yesterday, end tomorrow, launchWeekday 1,2,3,4,5 and
                // today Monday (1) gives 1; the same activity on a Sunday (0) falls through to 0.
                dto.setShowState(1);
            }
            //  其他情况，前台展示状态均为已关闭
            else {
                // Covers a published activity outside its time window or weekday, one with either
                // time missing, and any state other than 0 or 1.
                dto.setShowState(0);
            }

            // Times are reformatted only when both exist; otherwise neither time field is set
            // here.
            if (null != startTime && null != endTime) {
                dto.setStartTime(DateUtil.dateToFormat(startTime, "yyyy-MM-dd HH:mm:ss"));
                dto.setEndTime(DateUtil.dateToFormat(endTime, "yyyy-MM-dd HH:mm:ss"));
            }
        }
        return dto;
    }

    /**
     * Returns null, not an empty list, when activityId is null; otherwise lists relations filtered
     * by the activityId parameter.
     */
    public List<ActivityAwardRelationDto> findActivityAwardRelationListByActivityId(Long activityId) {

        Map<String, Object> params = new HashMap<String, Object>();
        if (null != activityId) {
            params.put("activityId", activityId);
            List<ActivityAwardRelationDO> activityAwardRelationDOS = activityAwardRelationMapper.listByParam(params);
            return BeanUtil.copyList(activityAwardRelationDOS, ActivityAwardRelationDto.class);
        }
        return null;
    }

    /**
     * Null activityId yields null rather than a count of zero.
     */
    public Integer findActivityPositionCount(Long activityId) {

        Map<String, Object> params = new HashMap<String, Object>();
        if (null != activityId) {
            params.put("activityId", activityId);
            return activityPositionRelationMapper.countByParam(params);
        }
        return null;
    }

    /**
     * Null activityId yields null rather than an empty list.
     */
    public List<ActivityPositionRelationDto> findActivityPositionListByActivityId(Long activityId) {

        Map<String, Object> params = new HashMap<String, Object>();
        if (null != activityId) {
            params.put("activityId", activityId);
            List<ActivityPositionRelationDO> activityPositionRelationDOS = activityPositionRelationMapper.listByParam(params);
            return BeanUtil.copyList(activityPositionRelationDOS, ActivityPositionRelationDto.class);
        }
        return null;
    }

    public ActivityStyleDto findActivityStyleByActivityId(Long activityId) {

        return BeanUtil.copy(activityStyleMapper.getByActivityId(activityId), ActivityStyleDto.class);
    }

    public Integer findTotalCount(Map params) {

        return activityMapper.countByParam(params);

    }

    /**
     * Lists one page by the caller's params and applies the same display-state and time formatting
     * as findActivityById to each row, logging the elapsed milliseconds.
     */
    public List<ActivityDto> findActivityByPage(Map params) throws Exception {

        long start = System.currentTimeMillis();

        // Runs the mapper's time-based update before the query, so the page reads rows as they
        // stand after that update.
        activityMapper.updateByNowTime();

        List<ActivityDO> activityDOS = activityMapper.listByParam(params);
        List<ActivityDto>  activityDtos = BeanUtil.copyList(activityDOS, ActivityDto.class);
        if (!CollectionUtils.isEmpty(activityDtos)) {
            Date now = new Date();

            // The weekday and current time are taken once, so every row on the page is judged
            // against the same moment.
            String weekday = dayForWeek(now);

            for (int i = 0; i < activityDtos.size(); i++) {

                // Times come from the DO at the same index as the DTO, which relies on copyList
                // keeping order and length.
                Date startTime = activityDOS.get(i).getStartTime();
                Date endTime = activityDOS.get(i).getEndTime();
                // 活动状态为未发布，前台展示状态也为未发布
                if (activityDtos.get(i).getActivityState() == 0) {
                    activityDtos.get(i).setShowState(2);
                }
                // 活动状态为发布，判断：当前时间大于活动开始时间，并且小于活动结束时间，并且当前星期在发布周期内
                // 满足上面三个条件的，前台展示状态也为发布
                else if (activityDtos.get(i).getActivityState() == 1 && null != startTime && null != endTime && now.getTime() > startTime.getTime() &&
                        now.getTime() < endTime.getTime() && activityDtos.get(i).getLaunchWeekday().contains(weekday)) {
                    activityDtos.get(i).setShowState(1);
                }
                //  其他情况，前台展示状态均为已关闭
                else {
                    activityDtos.get(i).setShowState(0);
                }

                if (null != startTime && null != endTime) {
                    activityDtos.get(i).setStartTime(DateUtil.dateToFormat(startTime, "yyyy-MM-dd HH:mm:ss"));
                    activityDtos.get(i).setEndTime(DateUtil.dateToFormat(endTime, "yyyy-MM-dd HH:mm:ss"));
                }
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("find in {} ms", System.currentTimeMillis() - start);
        }
        return activityDtos;
    }

    /**
     * Null activityId yields null rather than a count of zero.
     */
    public Integer findActivityAwardRelationCount(Long activityId) {

        Map<String, Object> params = new HashMap<String, Object>();
        if (null != activityId) {
            params.put("activityId", activityId);
            return activityAwardRelationMapper.countByParam(params);
        }
        return null;
    }

    public List<String> findActivityPositionIdList(Long activityId) {
        return activityPositionRelationMapper.getPositionIdsByActivity(activityId);
    }

    public void deleteActivityPositionRelationByActivityId(Long activityId) {
        activityPositionRelationMapper.deleteByActivityId(activityId);
    }

    public void deleteActivityAwardRelationByActivityId(Long activityId) {
        activityAwardRelationMapper.deleteByActivityId(activityId);

    }

    /**
     * For each position id: drops its activity relations, replaces its position config row with
     * one marked matched, then links it to every activity id returned for launch control 0.
     * Relations for all ids are deleted in one call before the loop, and the activity id list is
     * fetched once and reused for each position. A null or empty list does nothing.
     */
    public void saveActivityPOsitionRelationList(List<String> positionIds) {
        if (!CollectionUtils.isEmpty(positionIds)) {
            activityPositionRelationMapper.deleteByPositionIds(positionIds);
            List<Long> activityIds = activityMapper.findActivityIdsByLaunchControl(0);
            for (String positionId : positionIds) {
                // Delete-then-insert replaces the position's config row with one carrying just the
                // position id and the matched flag.
                positionConfigMapper.deleteByPrimaryKey(positionId);
                PositionConfig positionConfig = new PositionConfig();
                positionConfig.setActivityMatched(MatchConstant.MATCH_STATUS_YES);
                positionConfig.setPositionId(positionId);
                positionConfigMapper.insert(positionConfig);

                List<ActivityPositionRelationDO> list = Lists.newArrayList();
                for (Long activityId : activityIds) {
                    ActivityPositionRelationDO activityPositionRelationDO = new ActivityPositionRelationDO();
                    activityPositionRelationDO.setPositionId(positionId);
                    activityPositionRelationDO.setActivityId(activityId);
                    list.add(activityPositionRelationDO);
                }
                // Called even when no activity qualifies, with an empty list.
                activityPositionRelationMapper.saveList(list);
            }

        }
    }


    /**
     * flag is unboxed, so a null flag throws NullPointerException. Both branches drop the
     * position's relations; true then inserts one row per qualifying activity with isExpired 1 and
     * launchControl 0, each through its own save.
     */
    public void saveActivityPOsitionRelationList(String positionId, Boolean flag) {
        //flag为true则重建活动位置关联，否则删除
        if (flag) {
            activityPositionRelationMapper.deleteByPositionId(positionId);
            List<Long> activityIds = activityMapper.findActivityIdsByLaunchControl(0);
            for (Long activityId : activityIds) {
                ActivityPositionRelationDO activityPositionRelationDO = new ActivityPositionRelationDO();
                activityPositionRelationDO.setPositionId(positionId);
                activityPositionRelationDO.setActivityId(activityId);
                activityPositionRelationDO.setIsExpired(1);
                activityPositionRelationDO.setLaunchControl(0);
                activityPositionRelationMapper.save(activityPositionRelationDO);
            }
        } else {
            activityPositionRelationMapper.deleteByPositionId(positionId);
        }
    }


    // 设置活动位置关联是否过期
    public void updateIsExpired(String positionId, List<Long> activityIds) {
        // A null or empty activity list skips the update; otherwise the mapper receives positionId
        // and activityIds as named parameters.
        if (!CollectionUtils.isEmpty(activityIds)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("positionId", positionId);
            params.put("activityIds", activityIds);
            activityPositionRelationMapper.updateIsExpired(params);
        }
    }

    /**
     * For each id in order, the popup position entry is deleted and then saved again.
     */
    public void savePopupPositionRelationList(List<String> positionIds) {
        for (String positionId : positionIds) {
            positionConfigMapper.deletePopupPositionByPositionId(positionId);
            positionConfigMapper.savePopupPositoinByPositionId(positionId);
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) in the default time zone;
     * subtracting one gives 0 to 6, returned as a string because launchWeekday is matched as text.
     */
    public static String dayForWeek(Date date) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        return "" + dayForWeek;
    }
}
