/*
 * Applies one activity-to-popup binding message to the Redis popup indexes. The payload is read as
 * JSON, and the activity's stored type decides whether it is a first binding or an update. The
 * activity state then decides whether bindings are written or torn down. On an update the stored
 * popup list is compared with the new one, so each popup's childs list gains or loses the activity
 * id. Any failure is rethrown unchecked, and the elapsed time is logged in every case.
 */
package com.zennerix.activitiesprod.pusher.popup;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.common.utils.ActivityPopupRelationUtils;
import com.zennerix.activitiesprod.common.utils.CommonUtils;
import com.zennerix.activitiesprod.model.so.popup.ActivityPopupRelationSo;
import com.zennerix.activitiesprod.model.so.popup.PopupRedisSo;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.cache.push.Pushable;
import com.zennerix.warcar.integration.pushable.annotation.CachePush;
import com.zennerix.warcar.utils.JsonHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 活动与弹窗绑定
 */
@Component
@CachePush("ACTIVITY_POPUP_INFO_CACHEPUSH")
public class ActivityPopupRelationPusher implements Pushable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityPopupRelationPusher.class);

    /**
     * Activity state meaning the activity is listed; for an activity with a stored type, any other
     * state, including null, takes the unbind path, while for a new activity it causes nothing to
     * be written.
     */
    private static final String VALID_STATE = "1";

    /**
     * Every fetcher and updater call passes RedisKeyGenerator.Popup.selector, so all reads and
     * writes hit the same Redis database.
     */
    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    /**
     * The header map is not read; data must be JSON that converts to ActivityPopupRelationSo.
     */
    @Override
    public void push(Map<String, Object> header, byte[] data) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("PositionPuttingServicePusher Starting refresh cache...");
        }
        long start = System.currentTimeMillis();
        try {
            ActivityPopupRelationSo activityPopupRelationSo = JsonHelper.convert(data, ActivityPopupRelationSo.class);
            String activityId = String.valueOf(activityPopupRelationSo.getActivtyId());
            String activityType = activityPopupRelationSo.getActivityType();
            List<String> newPopupIds = CommonUtils.transferLongToStringList(activityPopupRelationSo.getPopupIds());
            // A missing popup list is treated as empty, so the loops below run zero times and an
            // empty list is stored instead of null.
            if (null == newPopupIds) {
                newPopupIds = new ArrayList<>();
            }

            //判断是新增还是更新，如果不存在绑定关系视为新增
            String oldType = fetcher.hfetchWithSelector(
                    RedisKeyGenerator.Popup.getActivityIdTypeRelation(), activityId, String.class, RedisKeyGenerator.Popup.selector);

            //新增
            if (null == oldType) {
                //活动上架修改
                if (VALID_STATE.equals(activityPopupRelationSo.getActivityState())) {
                    //修改type
                    updater.hupdateWithSelector(RedisKeyGenerator.Popup.getActivityIdTypeRelation(), activityId,
                            activityType, RedisKeyGenerator.Popup.selector);
                    // On a first binding only the type and the full relation are written directly;
                    // per-popup work goes through the utility call in the loop, and nothing is
                    // written if the activity is not listed.
                    updater.hupdateWithSelector(RedisKeyGenerator.Popup.getActivityIdPopupRelationAll(), activityId,
                            newPopupIds, RedisKeyGenerator.Popup.selector);
                    //设置活动与Id对应关系及弹窗的childs
                    for (String popupId : newPopupIds) {
                        ActivityPopupRelationUtils.addActivityPopupRelation(activityId, popupId, fetcher, updater, Boolean.TRUE, Boolean.FALSE);
                    }
                }
            } else {
                // The stored type is overwritten whenever it differs, even when the activity is
                // then unbound, which removes the type entry anyway.
                if (!oldType.equals(activityType)) {
                    updater.hupdateWithSelector(RedisKeyGenerator.Popup.getActivityIdTypeRelation(), activityId,
                            activityType, RedisKeyGenerator.Popup.selector);
                }

                // The old by-id list must be read before it is overwritten just below, because it
                // is the only input for working out which popups were added or dropped.
                if (VALID_STATE.equals(activityPopupRelationSo.getActivityState())) {

                    //更新
                    //获取旧PopupIds
                    List<String> oldPopupIds = fetcher.hfetchListWithSelector(
                            RedisKeyGenerator.Popup.getActivityIdPopupRelationById(), activityId, String.class, RedisKeyGenerator.Popup.selector);
                    if (null == oldPopupIds) {
                        oldPopupIds = new ArrayList<>();
                    }

                    //设置活动与Id对应关系
                    updater.hupdateWithSelector(RedisKeyGenerator.Popup.getActivityIdPopupRelationById(), activityId, newPopupIds,
                            RedisKeyGenerator.Popup.selector);

                    //获取分类PopupIds
                    List<String> popupIdsWithType = fetcher.hfetchListWithSelector(
                            RedisKeyGenerator.Popup.getActivityIdPopupRelationByType(), activityId, String.class, RedisKeyGenerator.Popup.selector);
                    // The by-type list is only read here and is merged into the full relation,
                    // never changed itself.
                    if (null == popupIdsWithType) {
                        popupIdsWithType = new ArrayList<>();
                    }

                    //设置所有弹窗
                    Collection all = CollectionUtils.union(newPopupIds, popupIdsWithType);
                    // The union keeps each id once at its higher count, so new ids 1, 2 and typed
                    // ids 2, 3 give 1, 2 and 3; order is not guaranteed.
                    updater.hupdateWithSelector(RedisKeyGenerator.Popup.getActivityIdPopupRelationAll(), activityId, all,
                            RedisKeyGenerator.Popup.selector);

                    //处理弹窗id
                    List<String> addedPopupList = CommonUtils.getAddedList(oldPopupIds, newPopupIds);
                    // For each newly bound popup, the activity id is appended to that popup's
                    // childs and the whole PopupRedisSo is written back; a popup with no stored
                    // record is skipped.
                    for (String popupId : addedPopupList) {
                        PopupRedisSo popup = fetcher.hfetchWithSelector(
                                RedisKeyGenerator.Popup.gePopupRedisSoKey(), popupId, PopupRedisSo.class, RedisKeyGenerator.Popup.selector);
                        if (null != popup) {
                            List<String> childs = popup.getChilds();
                            if (null == childs) {
                                childs = new ArrayList<>();
                            }
                            childs.add(activityId);
                            popup.setChilds(childs);
                            updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(), popupId, popup,
                                    RedisKeyGenerator.Popup.selector);
                        }

                    }

                    //处理删除的
                    List<String> deletedList = CommonUtils.getAddedList(newPopupIds, oldPopupIds);
                    // Reversing the arguments of the additions call gives the popups this activity
                    // is dropped from, and their childs lose the activity id.
                    updatePopupChilds(activityId, deletedList);
                } else {
                    // Unlisted activity: every index entry for it is removed, starting with its
                    // type entry.
                    updater.hremoveWithSelector(RedisKeyGenerator.Popup.getActivityIdTypeRelation(),
                            RedisKeyGenerator.Popup.selector, new String[]{activityId});

                    // The activity is taken out of the list stored under the old type read at the
                    // start; an empty or missing list is left unwritten.
                    List<String> activityIds = fetcher.hfetchListWithSelector(
                            RedisKeyGenerator.Popup.getActivityTypeActivityIdRelation(), oldType, String.class, RedisKeyGenerator.Popup.selector);
                    if (CollectionUtils.isNotEmpty(activityIds)) {
                        activityIds.remove(activityId);
                        updater.hupdateWithSelector(RedisKeyGenerator.Popup.getActivityTypeActivityIdRelation(), oldType,
                                activityIds, RedisKeyGenerator.Popup.selector);
                    }

                    // The by-id list is read before its entry is deleted below, so the popups
                    // still linked can lose this activity from their childs; a null result is
                    // handled inside updatePopupChilds.
                    List<String> oldPopupIds = fetcher.hfetchListWithSelector(
                            RedisKeyGenerator.Popup.getActivityIdPopupRelationById(), activityId, String.class, RedisKeyGenerator.Popup.selector);
                    updatePopupChilds(activityId, oldPopupIds);

                    // Only after the childs are updated are the by-id, by-type and full relations
                    // for the activity deleted.
                    updater.hremoveWithSelector(RedisKeyGenerator.Popup.getActivityIdPopupRelationById(),
                            RedisKeyGenerator.Popup.selector, new String[]{activityId});
                    updater.hremoveWithSelector(RedisKeyGenerator.Popup.getActivityIdPopupRelationByType(),
                            RedisKeyGenerator.Popup.selector, new String[]{activityId});
                    updater.hremoveWithSelector(RedisKeyGenerator.Popup.getActivityIdPopupRelationAll(), RedisKeyGenerator.Popup.selector,
                            new String[]{activityId});
                }
            }
        } catch (Exception e) {
            // Keeps the original exception as cause, so a JSON conversion or Redis error makes the
            // whole push fail.
            throw new RuntimeException("活动与弹窗关联Pusher！" + e.getMessage(), e);
        } finally {
            if (LOGGER.isInfoEnabled()) {
                // Runs on success and failure alike, reporting the time since the push started.
                LOGGER.info("广告位投放信息 cache in {} ms", System.currentTimeMillis() - start);
            }
        }
    }

    /**
     * Null or empty input does nothing; popups with no record or no childs list are skipped, and
     * each changed popup is saved whole.
     */
    private void updatePopupChilds(String activityId, List<String>oldPopupIds) {
        if (CollectionUtils.isNotEmpty(oldPopupIds)) {
            for (String popupId : oldPopupIds) {
                PopupRedisSo popup = fetcher.hfetchWithSelector(
                        RedisKeyGenerator.Popup.gePopupRedisSoKey(), popupId, PopupRedisSo.class, RedisKeyGenerator.Popup.selector);
                if (null != popup) {
                    List<String> childs = popup.getChilds();
                    if (null != childs) {
                        // List.remove(Object) drops only the first matching entry, and the popup
                        // is rewritten even when the id was not present.
                        childs.remove(activityId);
                        popup.setChilds(childs);
                        updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(), popupId, popup,
                                RedisKeyGenerator.Popup.selector);

                    }
                }
            }
        }
    }

}
