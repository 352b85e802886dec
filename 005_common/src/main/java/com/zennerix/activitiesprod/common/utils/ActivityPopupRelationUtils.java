/*
 * Keeps the cached links between activities and popups in Redis hashes, all read through Fetcher
 * and written through Updater with Popup.selector. For each activity id, one hash field holds
 * popups bound directly (by id) and another holds popups bound through the activity's type. A
 * third "all" hash is rebuilt from those two after every add or delete. Binding by id also updates
 * the popup's own childs list. Binding a popup to a type records the type-to-popup link, then adds
 * a by-type link for every activity the cache lists under that type. Each step reads a value and
 * then writes it back.
 */
package com.zennerix.activitiesprod.common.utils;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator.Popup;
import com.zennerix.activitiesprod.model.so.popup.PopupRedisSo;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 活动与弹窗的缓存关系：按id绑定（byId，同时维护弹窗的childs）、按活动类型绑定（byType），及两者的并集（all）
 */
public final class ActivityPopupRelationUtils {

    /** 屏蔽 **/
    private ActivityPopupRelationUtils() {}

    /**
     * 添加活动与弹窗的关系
     */
    public static void addActivityPopupRelation(String activityId, String popupId, Fetcher fetcher, Updater updater,
                                                Boolean byId, Boolean byType) {
        // byId and byType are Boolean objects and are unboxed here, so passing null throws
        // NullPointerException.
        if (byId) {
            updateRelation(Popup.getActivityIdPopupRelationById(), activityId, popupId, true, fetcher, updater);
            // Mirrors the link on the popup side by adding the activity id to the cached popup's
            // childs; if the popup is not in the cache, only the relation list is written.
            PopupRedisSo popup = fetcher.hfetchWithSelector(Popup.gePopupRedisSoKey(), popupId, PopupRedisSo.class, Popup.selector);
            if (null != popup) {
                popup.setChilds(CommonUtils.addIfAbsent(popup.getChilds(), activityId));
                updater.hupdateWithSelector(Popup.gePopupRedisSoKey(), popupId, popup, Popup.selector);
            }
        }
        if (byType) {
            updateRelation(Popup.getActivityIdPopupRelationByType(), activityId, popupId, true, fetcher, updater);
        }
        // Runs after both relation updates so the union reflects the lists just written.
        updateAll(activityId, fetcher, updater);
    }

    /**
     * 删除活动与弹窗的关系
     */
    public static void deleteActivityPopupRelation(String activityId, String popupId, Fetcher fetcher, Updater updater,
                                                   Boolean byId, Boolean byType) {
        if (byId) {
            updateRelation(Popup.getActivityIdPopupRelationById(), activityId, popupId, false, fetcher, updater);
            PopupRedisSo popup = fetcher.hfetchWithSelector(Popup.gePopupRedisSoKey(), popupId, PopupRedisSo.class, Popup.selector);
            // Writes the popup back only when childs exists and actually contained the activity
            // id, so removing an unknown link costs no write.
            if (null != popup && null != popup.getChilds() && popup.getChilds().remove(activityId)) {
                updater.hupdateWithSelector(Popup.gePopupRedisSoKey(), popupId, popup, Popup.selector);
            }
        }
        if (byType) {
            updateRelation(Popup.getActivityIdPopupRelationByType(), activityId, popupId, false, fetcher, updater);
        }
        updateAll(activityId, fetcher, updater);
    }

    /**
     * 弹窗绑定活动类型：记录类型与弹窗的关系，并绑定该类型下的所有活动
     */
    public static void addActivityByActivityType(String popupId, String activityType, Fetcher fetcher, Updater updater) {
        // The type-to-popup link is stored first; the loop below then binds the activities already
        // listed under this type.
        updateRelation(Popup.getActivityTypePopupRelation(), activityType, popupId, true, fetcher, updater);
        List<String> activityIds = fetcher.hfetchListWithSelector(Popup.getActivityTypeActivityIdRelation(), activityType,
                String.class, Popup.selector);
        if (CollectionUtils.isNotEmpty(activityIds)) {
            for (String activityId : activityIds) {
                // Uses only the by-type path (byId false), so the popup's childs list is left
                // unchanged for these activities.
                addActivityPopupRelation(activityId, popupId, fetcher, updater, false, true);
            }
        }
    }

    /**
     * Loads the popup id list stored under field in the key's hash. When adding, the result of
     * CommonUtils.addIfAbsent is written back. When removing, the method returns without writing
     * if the list is missing or lacks the id; for example, removing p3 from [p1, p2] writes
     * nothing, while removing p2 writes [p1].
     */
    private static void updateRelation(KeyGenerator key, String field, String popupId, boolean add,
                                       Fetcher fetcher, Updater updater) {
        List<String> popupIds = fetcher.hfetchListWithSelector(key, field, String.class, Popup.selector);
        if (add) {
            popupIds = CommonUtils.addIfAbsent(popupIds, popupId);
        } else if (null == popupIds || !popupIds.remove(popupId)) {
            return;
        }
        updater.hupdateWithSelector(key, field, popupIds, Popup.selector);
    }

    /**
     * Rebuilds the activity's union field from its by-id list and then its by-type list, in that
     * order. If neither list yields an id, for instance when both fields are missing, the
     * activity's field is deleted from the "all" hash instead of being stored as an empty list.
     */
    private static void updateAll(String activityId, Fetcher fetcher, Updater updater) {
        List<String> all = new ArrayList<>();
        for (KeyGenerator key : new KeyGenerator[]{Popup.getActivityIdPopupRelationById(), Popup.getActivityIdPopupRelationByType()}) {
            List<String> popupIds = fetcher.hfetchListWithSelector(key, activityId, String.class, Popup.selector);
            if (null != popupIds) {
                for (String popupId : popupIds) {
                    // The return value is ignored, so this relies on addIfAbsent changing the list
                    // passed in.
                    CommonUtils.addIfAbsent(all, popupId);
                }
            }
        }
        if (all.isEmpty()) {
            updater.hremoveWithSelector(Popup.getActivityIdPopupRelationAll(), Popup.selector, new String[]{activityId});
        } else {
            updater.hupdateWithSelector(Popup.getActivityIdPopupRelationAll(), activityId, all, Popup.selector);
        }
    }
}
