/*
 * Copies legacy activity data into the current tables through the mappers' move operations, then
 * refreshes the Redis cache entries built from the migrated rows. move() runs fixed steps in
 * order: activities, awards, styles, award relations, then position relations, logging each count.
 * The style and award-relation steps read rows back and write objects through the shared
 * jedisUpdater into the database index given by activity.default.db. A DuplicateKeyException is
 * taken to mean the data was already migrated and is reported as success, while any other
 * exception yields false.
 */
package com.zennerix.activitiesprod.timer.service;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.activites.facade.model.ActivityAwardRelationDto;
import com.zennerix.activites.facade.model.InfoActivity;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.common.utils.BeanUtil;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityAwardRelationDO;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityDO;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityStyleDO;
import com.zennerix.activitiesprod.dal.guide.entity.InfoActivityDO;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityAwardMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityAwardRelationMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityPositionRelationMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityStyleMapper;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service
public class OldActivityDataMoveService {

    Logger logger = LoggerFactory.getLogger(OldActivityDataMoveService.class);

    /**
     * 新模板活动类型
     */
    private static final List<String> needMoveActType =  Arrays.asList(
            "attrbox",
            "oversign",
            "diceattr",
            "pickChest",
            "zjdattr",
            "zjd3.0",
            "ggkattr",
            "cardattr2",
            "basketball");

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private ActivityStyleMapper activityStyleMapper;

    @Autowired
    private ActivityAwardMapper activityAwardMapper;

    @Autowired
    private ActivityAwardRelationMapper activityAwardRelationMapper;

    @Autowired
    private ActivityPositionRelationMapper activityPositionRelationMapper;

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    /**
     * Redis database index passed to every cache write in this class.
     */
    @Value("${activity.default.db}")
    private int activityDb;


    public boolean move() {
        try {
            // Activities are moved first because the style step looks up each activity through
            // activityMapper.getById to build its cache entry.
            int numAct = moveActivity();
            logger.warn("迁移的活动数量={}" ,numAct);
            int numAward = moveActivityAward();
            logger.warn("迁移的奖品数量={}" ,numAward);
            int numStyle = moveActivityStyle();
            logger.warn("迁移的活动样式数量={}" ,numStyle);

            int numRel = moveAwardRelation();
            logger.warn("迁移的活动奖品关联记录数量={}" ,numRel);

            int numPoi = movePositionRelation();
            logger.warn("迁移的广告位活动关联记录数量={}" ,numPoi);

            return true;
        } catch (DuplicateKeyException duplicateKeyException) {
            logger.error("已迁移活动就数据，移除定时任务，cause={}", duplicateKeyException);
            return true;
        } catch (Exception e) {
            logger.error("迁移活动就数据定时任务失败，cause={}", e);
            return false;
        }
    }


    /**
     * 迁移旧系统活动主体
     */
    public int moveActivity() {
        return activityMapper.move();
    }

    /**
     * 迁移旧系统活动样式
     */
    public int moveActivityStyle() {
        // Lambda bodies cannot reassign a local variable, so an AtomicInteger sums the rows saved.
        AtomicInteger i = new AtomicInteger();
        List<InfoActivityDO> infoActivityDOS = activityStyleMapper.selectOldStyle();
        infoActivityDOS.forEach(e -> {
            ActivityStyleDO style = new ActivityStyleDO();
            style.setActivityId(e.getActivityid());
            style.setActivityRemark(e.getActivityremark());
            style.setOtherRemark(e.getOtherremark());
            if (StringUtils.isNotBlank(e.getActivityattr())) {
                JSONObject json = new JSONObject();
                // activityattr is a comma-separated list of name~value pairs. Any entry that does
                // not split into exactly two parts keeps only its first part, with an empty value.
                // For example, "color~red,title,a~b~c" becomes {"color":"red","title":"","a":""}.
                String attrs[] = e.getActivityattr().split(",");
                for (String s : attrs) {
                    String[] temp = s.split("~");
                    if (temp.length == 2) {
                        json.put(temp[0], temp[1]);
                    } else {
                        json.put(temp[0], "");
                    }
                }
                // 只有新模板添加banner
                if(needMoveActType.contains(e.getActivitytype())){
                    json.put("banner",e.getIndexbanner());
                }
                style.setActivityStyle(json.toJSONString());
            }
            // The cache entry is written before the style row is saved. When activityattr was
            // blank, activityStyle is still null at this point.
            updateActivityCache(style,activityMapper.getById(e.getActivityid()) );
            i.addAndGet(activityStyleMapper.save(style));
        });
        return i.get();
    }


    /**
     * 迁移旧系统奖品
     */
    public int moveActivityAward() {
        return activityAwardMapper.move();
    }

    /**
     * 活动和奖品关系
     */
    public int moveAwardRelation() {
        //检查表中已存在的旧数据
        activityAwardRelationMapper.checkOldData();
        //迁移数据
        int i = activityAwardRelationMapper.move();

        //更新缓存
        List<Long> activityIds = activityMapper.selectAllIds();
        // Counts only activities that had at least one relation and so had their award list pushed
        // to the cache. Activities with no relations are skipped.
        AtomicInteger num =  new AtomicInteger(0);
        activityIds.forEach(e ->{
            List<ActivityAwardRelationDO> relationDOS = activityAwardRelationMapper.getByActivityId(e);
            if (CollectionUtils.isNotEmpty(relationDOS)) {
                updateAwardListCahe(BeanUtil.copyList(relationDOS, ActivityAwardRelationDto.class));
                num.addAndGet(1);
            }
        });
        logger.warn("需要更新奖项列表的活动共{}个，更新成功{}个", activityIds.size(), num.get());
        // Returns the number of relation rows moved, not the number of cache updates.
        return i;
    }


    public int movePositionRelation() {
        int total =0;
        // Fetches a batch of old relation IDs and marks them until selectOldData returns an empty
        // list. The loop ends only if rows marked by markOldData stop appearing in the next
        // selection.
        while(true){
            List<Long> list = activityPositionRelationMapper.selectOldData();
            if(0 == list.size()){
                break;
            }

            total +=activityPositionRelationMapper.markOldData(list);
        }
        logger.warn("活动广告位关联记录中重复数据共{}个，已标记" ,total);

        // The returned count covers only the rows moved here; the marked rows are counted
        // separately in the log above.
        return activityPositionRelationMapper.move();
    }


    /**
     * 更新活动奖品列表缓存
     */
    private void updateAwardListCahe(List<ActivityAwardRelationDto> list) {
        // The key comes from the first element's activity ID, so the list must be non-empty and
        // must belong to one activity. The caller passes the non-empty list fetched for a single
        // activity ID.
        KeyGenerator key = RedisKeyGenerator.Activity.getActivityAwardMsg(list.get(0).getActivityId());
        updater.updateWithSelector(key, list, activityDb);
    }


    /**
     * Builds an InfoActivity from the activity row and the new style row, parsing the style JSON
     * back into a map for activityparam. It then stores the object under the activity's basic-info
     * key. activityDO must be non-null.
     */
    private void updateActivityCache(ActivityStyleDO styleDO ,ActivityDO activityDO){
        InfoActivity activity = new InfoActivity();
        activity.setActivityid(activityDO.getId());
        activity.setActivityname(activityDO.getActivityName());
        activity.setActivitystate(activityDO.getActivityState());
        activity.setActivityparam((Map) JSONObject.parse(styleDO.getActivityStyle()));
        activity.setActivityurl(activityDO.getActivityUrl());
        activity.setActivityremark(styleDO.getActivityRemark());
        activity.setOtherremark(styleDO.getOtherRemark());

        KeyGenerator key = RedisKeyGenerator.Activity.getActBasicMsg(activity.getActivityid());
        updater.updateWithSelector(key, activity, activityDb);
    }



}
