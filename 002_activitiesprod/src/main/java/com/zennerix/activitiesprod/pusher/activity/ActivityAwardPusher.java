/*
 * Refreshes cached award lists after an award changes. push decodes an AwardPush from the message
 * bytes and passes its activity IDs to updateAwardList. For each activity, updateAwardList reads
 * the cached award relation list, overwrites the name and image of every entry whose award ID
 * matches the pushed award, and writes the whole list back under the same key. Messages with no
 * activity IDs leave the cache unchanged.
 */
package com.zennerix.activitiesprod.pusher.activity;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.activites.facade.model.ActivityAwardRelationDto;
import com.zennerix.activites.facade.model.push.AwardPush;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.cache.push.Pushable;
import com.zennerix.warcar.integration.pushable.annotation.CachePush;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 活动奖品发布
 */
@Component
@CachePush("ACTIVITY_AWARD_DATA_CACHEPUSH")
public class ActivityAwardPusher implements Pushable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityAwardPusher.class);

    /**
     * The reader and writer for the cache are both given activityDb on every call, so all reads
     * and writes here go to the same database index.
     */
    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;
    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Value("${activity.default.db}")
    private int activityDb;

    @Override
    public void push(Map<String, Object> map, byte[] bytes) {
        LOGGER.info("ActivityAwardPusher Starting refresh cache...data={}", JSONObject.toJSONString(bytes));
        AwardPush awardPush = JSONObject.parseObject(bytes, AwardPush.class);
        //活动修改的奖品
        List<Long> activityIds = awardPush.getActivityIds();
        // An empty or null activity ID list ends the push before any cache read, so nothing is
        // rewritten.
        if(CollectionUtils.isEmpty(awardPush.getActivityIds())){
        	return;
        }
        updateAwardList(awardPush, activityIds);
        LOGGER.info("ActivityAwardPusher end refresh cache... ");
    }

    /**
     * 奖品信息
     *
     * @param awardPush 奖品推送对象
     * @param activityIds 活动ID列表
     */
    private void updateAwardList(AwardPush awardPush, List<Long> activityIds) {
        for(Long activityId : activityIds) {
            KeyGenerator key=RedisKeyGenerator.Activity.getActivityAwardMsg(activityId);
            List<ActivityAwardRelationDto> list = fetcher.fetchListWithSelector(key, ActivityAwardRelationDto.class,activityDb);
            // An activity with no cached award list is skipped rather than written back, so a push
            // never creates a list that did not already exist.
            if(CollectionUtils.isEmpty(list)) {
            	continue;
            }
            for(ActivityAwardRelationDto relationDto : list) {
                // Only matching entries change, e.g. with cached awards 7 and 9 and pushed award
                // 9, only the second entry gets the new name and image and the loop's activity ID.
                if(relationDto.getAwardId().equals(awardPush.getAwardId())) {
                    relationDto.setActivityId(activityId);
                    relationDto.setAwardImg(awardPush.getAwardImg());
                    relationDto.setAwardName(awardPush.getAwardName());
                }
            }
            // The list is written back even when no entry matched, which replaces the key with the
            // same content.
            updater.updateWithSelector(key, list,activityDb);
        }
    }
}
