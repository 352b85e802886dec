/*
 * Keeps the popup caches in Redis in step with each popup change message. push decodes the message
 * into a PopupSo. pushPopup then reads the popup's previously cached copy and picks one of four
 * paths: add or update, each split by whether the incoming type is TICKET. TICKET popups are
 * linked to activity ids and to comma-separated activity types through ActivityPopupRelationUtils.
 * Other popups are linked to position ids kept in a separate relation hash and registered through
 * addCTRRelation and deleteCTRRelation. Each path also keeps the popup id in a Redis set per type
 * label, and a closed status removes cached data instead of writing it.
 */
package com.zennerix.activitiesprod.pusher.popup;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.common.utils.ActivityPopupRelationUtils;
import com.zennerix.activitiesprod.common.utils.DozerBeanMapperUtil;
import com.zennerix.activitiesprod.model.constant.Constant;
import com.zennerix.activitiesprod.model.so.popup.PopupRedisSo;
import com.zennerix.activitiesprod.model.so.popup.PopupSo;
import com.zennerix.warcar.cache.push.Pushable;
import com.zennerix.warcar.integration.pushable.annotation.CachePush;
import com.zennerix.warcar.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * desc 活动弹窗缓存推送
 **/
@Component
@CachePush("POPUP_ACTIVITY_CACHEPUSH")
public class PopupServicePusher extends BasePopupService implements Pushable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PopupServicePusher.class);

    /**
     * keyExtParams is never read. The message is decoded before the try block, so a decoding
     * failure leaves with whatever JsonHelper throws. A failure inside pushPopup is rethrown as a
     * RuntimeException that carries only the original exception's message text.
     */
    @Override
    public void push(Map<String, Object> keyExtParams, byte[] message) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("PopupServicePusher Starting refresh cache...");
        }
        // Start time for the elapsed-milliseconds log after a successful push.
        long start = System.currentTimeMillis();
        PopupSo popupSo = JsonHelper.convert(message, PopupSo.class);
        try {
            pushPopup(popupSo);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("更新弹窗 cache in {} ms", System.currentTimeMillis() - start);
            }
        } catch (Exception e) {
            throw new RuntimeException("更新弹窗信息失败！" + e.getMessage());
        }
    }

    /**
     * 弹窗关联关系推送
     *
     * @param popupSo 弹窗缓存
     */
    public void pushPopup(PopupSo popupSo) {
        // The raw pool is taken from updater so that the set commands below can run on a
        // connection that has been switched to the popup database.
        JedisPool jedisPool = (JedisPool) updater.getClientOriginal();
        // The cached copy stored under the table id decides between add and update. A null result
        // means the popup is not cached, either because it was never added or because it was
        // removed when closed.
        PopupRedisSo old = fetcher.hfetchWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(),
                popupSo.getTableId(), PopupRedisSo.class, RedisKeyGenerator.Popup.selector);
        // 新增弹窗
        if (null == old) {
            // Only the incoming type is tested here. The update methods compare it with
            // old.getPopupType() to handle a switch between TICKET and the other types.
            if (Constant.PopupType.TICKET.getValue() == popupSo.getPopupType()) {
                pushAddTicketPopup(popupSo, jedisPool);
            } else {
                pushAddPopup(popupSo, jedisPool);
            }
        } else {
            if (Constant.PopupType.TICKET.getValue() == popupSo.getPopupType()) {
                pushUpdateTicketPopup(popupSo, old, jedisPool);
            } else {
                pushUpdatePopup(popupSo, old, jedisPool);
            }
        }
    }

    /**
     * 更新集卡活动弹窗
     */
    private void pushUpdateTicketPopup(PopupSo popupSo, PopupRedisSo old, JedisPool jedisPool) {
        // 先获取redis中已经绑定的活动id
        List<String> activityIds = old.getChilds();
        // A missing child list counts as empty, so the removeAll calls and loops below work on a
        // real list.
        if (null == activityIds) {
            activityIds = new ArrayList<>();
        }
        String popupId = popupSo.getTableId();
        // 弹窗下线时
        if (popupSo.getPopupStatus().equals(POPUP_STATUS_CLOSED)) {
            // redis删除弹窗
            updater.hremoveWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(),
                    RedisKeyGenerator.Popup.selector, new String[]{popupSo.getTableId()});
            // 解除 活动与弹窗多条件关系
            if (activityIds.size() > 0 && CollectionUtils.isNotEmpty(activityIds)) {
                // Each activity bound before the close loses its link to this popup.
                for (String activityId : activityIds) {
                    ActivityPopupRelationUtils.deleteActivityPopupRelation(activityId, popupId, fetcher, updater, Boolean.TRUE, Boolean.FALSE);
                }
            }
            // 解除 活动多条件与弹窗关系
            if (StringUtils.isNotBlank(old.getActivityTypes())) {
                // Each old comma-separated activity type is unbound through
                // deleteActivityByActivityType.
                for (String activityType : old.getActivityTypes().split(",")) {
                    deleteActivityByActivityType(popupSo.getTableId(), activityType);
                }
            }
            // 从缓存删除对应弹窗
            Jedis jedis = getJedisWithSelecter(jedisPool, RedisKeyGenerator.Popup.selector);
            try {
                // The set is chosen by the incoming type label, which on this path is always
                // TICKET.
                jedis.srem(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(popupSo.getPopupType())).generateKey(),
                        new String[]{popupSo.getTableId()});
            } finally {
                closeJedis(jedis);
            }
            // Returning here skips storing the mapped copy, so a closed popup leaves no hash entry
            // behind.
            return;
        }

        // Unlike the non-ticket paths, there is no setChilds(null) here, so the child list is kept
        // as mapped from the message.
        PopupRedisSo newSo = DozerBeanMapperUtil.getMapper().map(popupSo, PopupRedisSo.class);
        // 更新弹窗信息
        updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(), popupSo.getTableId(),
                newSo, RedisKeyGenerator.Popup.selector);

        // 更新后的活动id集合
        List<String> newIds = popupSo.getChilds() == null ? new ArrayList<>() : popupSo.getChilds();
        // 所有新增
        List<String> needAdd = new ArrayList<>();
        // needAdd starts as a copy of the new ids, so removing from it leaves popupSo's own list
        // untouched.
        needAdd.addAll(newIds);

        // 先删除对应关系
        needAdd.removeAll(activityIds);
        // After both removals, needAdd holds ids found only in the new list and activityIds holds
        // ids found only in the old list. For example, old [a1,a2] and new [a2,a3] give needAdd
        // [a3] and activityIds [a1].
        activityIds.removeAll(newIds);
        // If any activity was dropped, every old type binding is removed as well, not just the
        // types that changed. The type comparison below then rebinds all new types.
        if (CollectionUtils.isNotEmpty(activityIds)) {
            for (String activityId : activityIds) {
                ActivityPopupRelationUtils.deleteActivityPopupRelation(activityId, popupId, fetcher, updater, Boolean.TRUE, Boolean.FALSE);
            }
            // 删除对应多条件活动
            if (StringUtils.isNotBlank(old.getActivityTypes())) {
                for (String type : old.getActivityTypes().split(",")) {
                    deleteActivityByActivityType(popupId, type);
                }
            }
        }
        // 比较新旧活动多条件
        List<String> oldTypes = new ArrayList<>();
        List<String> newTypes = new ArrayList<>();
        // Old and new types are split into lists so that they can be compared with removeAll.
        if (StringUtils.isNotBlank(old.getActivityTypes())) {
            for (String type : old.getActivityTypes().split(",")) {
                oldTypes.add(type);
            }
        }
        if (StringUtils.isNotBlank(popupSo.getActivityTypes())) {
            for (String type : popupSo.getActivityTypes().split(",")) {
                newTypes.add(type);
            }
            // Whenever the message carries any types, each activity in old.getChilds() is also
            // unlinked here, before the needAdd links are created further down.
            if (CollectionUtils.isNotEmpty(old.getChilds())) {
                for (String activityId : old.getChilds()) {
                    ActivityPopupRelationUtils.deleteActivityPopupRelation(activityId, popupId, fetcher, updater, Boolean.TRUE, Boolean.FALSE);
                }
            }
        }
        // needDelete holds the types found only in the old list. For example, old "A,B" and new
        // "B,C" give [A].
        List<String> needDelete = new ArrayList<>();
        needDelete.addAll(oldTypes);
        needDelete.removeAll(newTypes);
        if (CollectionUtils.isNotEmpty(needDelete)) {
            for (String type : needDelete) {
                deleteActivityByActivityType(popupId, type);
            }
        }
        // 旧多条件已随删除的活动全部解除时，新多条件需全部重新绑定
        if (CollectionUtils.isEmpty(activityIds)) {
            // Continuing the example: with no dropped activity, B stayed bound, so only [C] is
            // added. If an activity was dropped, A and B were already unbound above, so both B and
            // C are bound again.
            newTypes.removeAll(oldTypes);
        }
        if (CollectionUtils.isNotEmpty(newTypes)) {
            for (String activityType : newTypes) {
                ActivityPopupRelationUtils.addActivityByActivityType(popupId, activityType, fetcher, updater);
            }
        }

        // 新增活动id
        if (CollectionUtils.isNotEmpty(needAdd)) {
            // Only ids that were absent from the old list get a new link.
            for (String activityId : needAdd) {
                ActivityPopupRelationUtils.addActivityPopupRelation(activityId, popupId, fetcher, updater, Boolean.TRUE, Boolean.FALSE);
            }
        }
        // 如果原来是CTR相关弹窗
        if (old.getPopupType().intValue() != Constant.PopupType.TICKET.getValue()) {
            // 获取旧的CTR组件id
            List<String> positionIds = fetcher.hfetchListWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(),
                    popupSo.getTableId(), String.class, RedisKeyGenerator.Popup.selector);
            // This block is reached only when the popup switches from a non-ticket type to TICKET.
            // Its position links and their CTR entries under the old type are cleared, and its id
            // moves from the old type's set to the TICKET set.
            positionIds = positionIds == null ? new ArrayList<>() : positionIds;
            // 组件ID不为空，将组件与弹窗的对应关系、组件锁定的弹窗解除
            if (positionIds.size() > 0) {
                deletePositionRelationAndCTR(popupSo, old, jedisPool, positionIds);
            }
            Jedis jedis = getJedisWithSelecter(jedisPool, RedisKeyGenerator.Popup.selector);
            try {
                jedis.srem(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(old.getPopupType())).generateKey(),
                        new String[]{popupSo.getTableId()});
                jedis.sadd(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(popupSo.getPopupType())).generateKey(),
                        new String[]{popupSo.getTableId()});
            } finally {
                closeJedis(jedis);
            }
        }
    }

    /**
     * 新增集卡活动弹窗
     */
    private void pushAddTicketPopup(PopupSo popupSo, JedisPool jedisPool) {
        // 弹窗下线时
        if (popupSo.getPopupStatus().equals(POPUP_STATUS_CLOSED)) {
            // A closed popup that was never cached needs no cleanup, so nothing is written.
            return;
        }
        // The mapped copy keeps the activity ids as its child list, which later updates read back
        // as the old bindings.
        PopupRedisSo newSo = DozerBeanMapperUtil.getMapper().map(popupSo, PopupRedisSo.class);
        String popupId = popupSo.getTableId();
        // 添加 活动ID到 弹窗信息
        updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(), popupId,
                newSo, RedisKeyGenerator.Popup.selector);

        // 新增需要的集合
        List<String> activityIds = popupSo.getChilds() == null ? new ArrayList<>() : popupSo.getChilds();
        if (CollectionUtils.isNotEmpty(activityIds)) {
            // Each listed activity gets a direct link to this popup.
            for (String activityId : activityIds) {
                ActivityPopupRelationUtils.addActivityPopupRelation(activityId, popupId, fetcher, updater, Boolean.TRUE, Boolean.FALSE);
            }
        }
        // 新增集卡多条件ID
        if (StringUtils.isNotBlank(popupSo.getActivityTypes())) {
            // Each comma-separated activity type is bound to this popup.
            for (String activityType : popupSo.getActivityTypes().split(",")) {
                ActivityPopupRelationUtils.addActivityByActivityType(popupId, activityType, fetcher, updater);
            }
        }

        // 将集卡对应弹窗缓存加入redis
        Jedis jedis = getJedisWithSelecter(jedisPool, RedisKeyGenerator.Popup.selector);
        try {
            // The popup id joins the set for its type label, which on this path is always TICKET.
            jedis.sadd(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(popupSo.getPopupType())).generateKey(),
                    new String[]{popupId});
        } finally {
            closeJedis(jedis);
        }
    }

    /**
     * Null-tolerant close. Closing a connection that came from a pool hands it back to that pool.
     */
    private void closeJedis(Jedis jedis) {
        if (null != jedis) {
            jedis.close();
        }
    }

    /**
     * Borrows a connection and switches it to database db. Callers close it with closeJedis in a
     * finally block so that it goes back to the pool even when a command fails.
     */
    private Jedis getJedisWithSelecter(JedisPool jedisPool, int db) {
        Jedis jedis = jedisPool.getResource();
        jedis.select(db);
        return jedis;
    }

    /**
     * 删除活动对应多条件活动
     */
    private void deleteActivityByActivityType(String popupId, String activityType) {
        // 解除活动多条件与弹窗关系
        List<String> popupIds = fetcher.hfetchListWithSelector(RedisKeyGenerator.Popup.getActivityTypePopupRelation(),
                activityType, String.class, RedisKeyGenerator.Popup.selector);
        // remove(Object) drops the first matching popup id from the type's popup list.
        if (CollectionUtils.isNotEmpty(popupIds)) {
            popupIds.remove(popupId);
        }
        // The reduced list is written back under the same activity-type field.
        updater.hupdateWithSelector(RedisKeyGenerator.Popup.getActivityTypePopupRelation(),
                activityType, popupIds, RedisKeyGenerator.Popup.selector);

        // 删除多活动对应活动多条件
        List<String> activityIds = fetcher.hfetchListWithSelector(RedisKeyGenerator.Popup.getActivityTypeActivityIdRelation(),
                activityType, String.class, RedisKeyGenerator.Popup.selector);
        if (CollectionUtils.isNotEmpty(activityIds)) {
            for (String activityId : activityIds) {
                // Activities reached through a type are unlinked with the flags FALSE, TRUE,
                // whereas directly listed activities elsewhere use TRUE, FALSE.
                ActivityPopupRelationUtils.deleteActivityPopupRelation(activityId, popupId, fetcher, updater, Boolean.FALSE, Boolean.TRUE);
            }
        }
    }

    /**
     * 推送Ai宫格弹窗与SSP组件的关联关系
     */
    private void pushUpdatePopup(PopupSo popupSo, PopupRedisSo old, JedisPool jedisPool) {
        // 查组件信息
        List<String> positionIds = fetcher.hfetchListWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(),
                popupSo.getTableId(), String.class, RedisKeyGenerator.Popup.selector);
        // These are the old position links. They are used both for cleanup when the popup closes
        // and as the base of the diff when it is updated.
        positionIds = positionIds == null ? new ArrayList<>() : positionIds;
        // 弹窗下线时
        if (popupSo.getPopupStatus().equals(POPUP_STATUS_CLOSED)) {
            // 删除弹窗信息
            updater.hremoveWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(),
                    RedisKeyGenerator.Popup.selector, new String[]{popupSo.getTableId()});
            //  组件ID不为空，将组件与弹窗的对应关系、组件锁定的弹窗解除
            if (positionIds.size() > 0) {
                // Removes the relation hash entry and the CTR entries registered under the old
                // type label.
                deletePositionRelationAndCTR(popupSo, old, jedisPool, positionIds);
            }
            Jedis jedis = getJedisWithSelecter(jedisPool, RedisKeyGenerator.Popup.selector);
            try {
                // The old type label is used because that is the set the popup id was added to.
                jedis.srem(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(old.getPopupType())).generateKey(),
                        new String[]{popupSo.getTableId()});
            } finally {
                closeJedis(jedis);
            }
            return;
        }
        PopupRedisSo newSo = DozerBeanMapperUtil.getMapper().map(popupSo, PopupRedisSo.class);
        // 更新的组件ID信息
        List<String> newIds = popupSo.getChilds() == null ? new ArrayList<>() : popupSo.getChilds();
        // Position ids live in their own relation hash, so the stored popup copy carries no child
        // list.
        newSo.setChilds(null);
        // 更新弹窗信息
        updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(), popupSo.getTableId(),
                newSo, RedisKeyGenerator.Popup.selector);
        // 添加 组件ID 到 组件与弹窗的 关系缓存
        updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(), popupSo.getTableId(),
                newIds, RedisKeyGenerator.Popup.selector);
        // 弹窗类型
        String type = Constant.PopupType.findLabel(popupSo.getPopupType());
        // Old and new ids are diffed through their intersection. For example, old [p1,p2] and new
        // [p2,p3] share [p2].
        List<String> retainAllIds = (List<String>) CollectionUtils.intersection(positionIds, newIds);
        // By default, every old link is removed and every new link is added. This default applies
        // whenever the type changes, because CTR relations are registered under a type label.
        List<String> delIds = positionIds;
        List<String> addIds = newIds;
        // 如果更新的弹窗类型相同
        if (popupSo.getPopupType().equals(old.getPopupType())) {
            //移除相同的组件ID关系
            delIds = (List<String>) CollectionUtils.subtract(positionIds, retainAllIds);
            // With an unchanged type, only the differences are applied. In the example, delIds
            // becomes [p1] and addIds becomes [p3].
            addIds = (List<String>) CollectionUtils.subtract(newIds, retainAllIds);
        } else if (old.getPopupType().intValue() != Constant.PopupType.TICKET.getValue()) {
            //修改弹窗类型，非集卡活动--将缓存集合各自移动
            Jedis jedis = getJedisWithSelecter(jedisPool, RedisKeyGenerator.Popup.selector);
            try {
                // The popup id moves from the old type's set to the new type's set.
                jedis.srem(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(old.getPopupType())).generateKey(),
                        new String[]{popupSo.getTableId()});
                jedis.sadd(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(popupSo.getPopupType())).generateKey(),
                        new String[]{popupSo.getTableId()});
            } finally {
                closeJedis(jedis);
            }
        } else {
            // 集卡活动转Ai宫格弹窗
            // 先获取redis中已经绑定的活动id
            List<String> activityIds = old.getChilds();
            if (null == activityIds) {
                activityIds = new ArrayList<>();
            }
            // 移除弹窗与活动的查找关系
            if (activityIds.size() > 0 && CollectionUtils.isNotEmpty(activityIds)) {
                for (String activityId : activityIds) {
                    // The switch from TICKET removes the old activity links, using
                    // old.getPopupId() and the flags TRUE, TRUE.
                    ActivityPopupRelationUtils.deleteActivityPopupRelation(activityId, old.getPopupId(), fetcher, updater, Boolean.TRUE, Boolean.TRUE);
                }
            }
            // 活动多条件删除
            if (StringUtils.isNotBlank(old.getActivityTypes())) {
                for (String activityType : old.getActivityTypes().split(",")) {
                    // Every type the TICKET popup was bound to is unbound before it becomes a
                    // non-ticket popup.
                    deleteActivityByActivityType(popupSo.getTableId(), activityType);
                }
            }
            Jedis jedis = getJedisWithSelecter(jedisPool, RedisKeyGenerator.Popup.selector);
            try {
                jedis.srem(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(old.getPopupType())).generateKey(),
                        new String[]{popupSo.getTableId()});
                jedis.sadd(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(popupSo.getPopupType())).generateKey(),
                        new String[]{popupSo.getTableId()});
            } finally {
                closeJedis(jedis);
            }
        }
        // 移除组件
        if (delIds.size() > 0) {
            // Removal uses the new type label held in type, including when the type has changed.
            deleteCTRRelation(type, popupSo.getTableId(), delIds, jedisPool);
        }
        // 添加组件
        if (addIds.size() > 0) {
            // The new ids are registered under the new type label.
            addCTRRelation(type, popupSo.getTableId(), addIds, jedisPool);
        }
    }

    /**
     * 删除组件与弹窗的对应关系,并消除被组件锁定的弹窗
     */
    private void deletePositionRelationAndCTR(PopupSo popupSo, PopupRedisSo old,
                                              JedisPool jedisPool, List<String> positionIds) {
        // The relation hash entry goes first, then the CTR entries are removed under the type
        // label the popup had before this message.
        updater.hremoveWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(),
                RedisKeyGenerator.Popup.selector, new String[]{popupSo.getTableId()});
        // 移除组件锁定的弹窗
        deleteCTRRelation(Constant.PopupType.findLabel(old.getPopupType()), popupSo.getTableId(), positionIds, jedisPool);
    }

    /**
     * 新增Ai宫格弹窗与SSP组件的关联关系(必须是上线的弹窗)
     */
    private void pushAddPopup(PopupSo popupSo, JedisPool jedisPool) {
        // 弹窗下线时
        if (popupSo.getPopupStatus().equals(POPUP_STATUS_CLOSED)) {
            return;
        }
        PopupRedisSo newSo = DozerBeanMapperUtil.getMapper().map(popupSo, PopupRedisSo.class);
        // The child list is cleared because position ids are stored separately in the relation
        // hash below.
        newSo.setChilds(null);
        // 添加弹窗信息
        updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(), popupSo.getTableId(),
                newSo, RedisKeyGenerator.Popup.selector);
        // 组件ID
        List<String> positionIds = popupSo.getChilds() == null ? new ArrayList<>() : popupSo.getChilds();
        // 添加 组件ID 到 组件与弹窗的 关系缓存
        updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(), popupSo.getTableId(),
                positionIds, RedisKeyGenerator.Popup.selector);
        // CTR registration is skipped when the message lists no positions. The empty list is still
        // written to the relation hash above.
        if (positionIds.size() > 0) {
            String type = Constant.PopupType.findLabel(popupSo.getPopupType());
            addCTRRelation(type, popupSo.getTableId(), popupSo.getChilds(), jedisPool);
        }
        // 添加到缓存集合
        Jedis jedis = getJedisWithSelecter(jedisPool, RedisKeyGenerator.Popup.selector);
        try {
            // The popup id joins the set for its current type label, so later updates or closes
            // can move it or remove it.
            jedis.sadd(RedisKeyGenerator.Popup.gePopupPostionTypeKey(Constant.PopupType.findLabel(popupSo.getPopupType())).generateKey(),
                    new String[]{popupSo.getTableId()});
        } finally {
            closeJedis(jedis);
        }
    }
}
