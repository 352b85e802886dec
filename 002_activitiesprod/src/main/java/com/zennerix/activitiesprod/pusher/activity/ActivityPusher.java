/*
 * Rebuilds an activity's cache entries from an ActivityDto carried in a push message. push decodes
 * the bytes, then calls updateActivity and after it updateAwardList on the same DTO.
 * updateActivity builds an InfoActivity from the DTO and its style and stores it under the
 * activity's own key. It also stores it in two hashes keyed by activity ID, one of them wrapped in
 * an ActivityMsgVo. updateAwardList stores the full award list under the activity's award key and
 * a name-and-image list in a shared hash, but only when the DTO carries awards. All writes go to
 * the database index in activityDb.
 */
package com.zennerix.activitiesprod.pusher.activity;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.activites.facade.model.ActivityDto;
import com.zennerix.activites.facade.model.ActivityMsgVo;
import com.zennerix.activites.facade.model.InfoActivity;
import com.zennerix.activites.facade.model.InfoActivityAward;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.cache.push.Pushable;
import com.zennerix.warcar.integration.pushable.annotation.CachePush;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@CachePush("ACTIVITY_DATA_CACHEPUSH")
public class ActivityPusher implements Pushable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityPusher.class);

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;
    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    /**
     * Read from the activity.default.db property and passed to every update, so all keys written
     * here share one database index.
     */
    @Value("${activity.default.db}")
    private int activityDb;

    @Override
    public void push(Map<String, Object> map, byte[] bytes) {
        LOGGER.info("ActivityPusher Starting refresh cache...data={}", JSONObject.toJSONString(bytes));
        ActivityDto activityDto = JSONObject.parseObject(bytes, ActivityDto.class);
        // The activity data is written before the awards, and an early return from updateAwardList
        // on an empty list does not undo those writes.
        updateActivity(activityDto);
        updateAwardList(activityDto);
        LOGGER.info("ActivityPusher end refresh cache...");
    }

    /**
     * 更新活动缓存信息
     *
     * @param activityDto 活动对象
     */
    private void updateActivity(ActivityDto activityDto) {
        KeyGenerator msgKey = RedisKeyGenerator.Activity.getActBasicMsg(activityDto.getId());
        ActivityMsgVo msgVo = new ActivityMsgVo();
        
        InfoActivity activity = new InfoActivity();
        activity.setActivityid(activityDto.getId());
        activity.setActivityname(activityDto.getActivityName());
        activity.setActivitystate(activityDto.getActivityState());
        // The style string is parsed as JSON and cast to a Map, so it must hold a JSON object, and
        // the DTO's style must be non-null for this line and the two after it.
        activity.setActivityparam((Map) JSONObject.parse(activityDto.getActivityStyle().getActivityStyle()));
        activity.setActivityurl(activityDto.getActivityUrl());
        activity.setActivityremark(activityDto.getActivityStyle().getActivityRemark());
        activity.setOtherremark(activityDto.getActivityStyle().getOtherRemark());
        activity.setAwardtimes(activityDto.getAwardTimes());
		
        // msgVo wraps the same InfoActivity instance; it is used only for the hash write below,
        // while the per-activity key receives the bare activity.
        msgVo.setActivity(activity);
        updater.updateWithSelector(msgKey, activity,activityDb);
        //活动基本信息
        msgKey = RedisKeyGenerator.Activity.getActBasicInfo();
        // The hash field is the activity ID as a string, so repeated pushes for one activity
        // overwrite a single field, e.g. activity 42 always writes field "42".
        updater.hupdateWithSelector(msgKey, activityDto.getId().toString(), msgVo,activityDb);

        // 活动信息
        msgKey = RedisKeyGenerator.Activity.getBasicMsg();
        updater.hupdateWithSelector(msgKey, activityDto.getId().toString(), activity,activityDb);

    }

    /**
     * 奖品信息
     *
     * @param activityDto 活动对象
     */
    private void updateAwardList(ActivityDto activityDto) {
        // Without an award list neither award key is touched, so any awards cached earlier stay as
        // they were.
        if (CollectionUtils.isEmpty(activityDto.getActivityAwardList())) {
            return;
        }
        KeyGenerator key = RedisKeyGenerator.Activity.getActivityAwardMsg(activityDto.getId());
        // The DTO's list is cached as it is, under the same per-activity key that
        // ActivityAwardPusher reads and rewrites.
        updater.updateWithSelector(key, activityDto.getActivityAwardList(),activityDb);

        List<InfoActivityAward> list = new ArrayList<>();
        // Only the image and name are copied into each InfoActivityAward, so the shared hash holds
        // a smaller summary in the same order as the source list.
        activityDto.getActivityAwardList().forEach(e -> {
            InfoActivityAward award = new InfoActivityAward();
            award.setAwardimg(e.getAwardImg());
            award.setAwardname(e.getAwardName());
            list.add(award);
        });
        key = RedisKeyGenerator.Activity.getActAwardInfo();
        updater.hupdateWithSelector(key, activityDto.getId().toString(), list,activityDb);

    }
}
