/*
 * Picks a popup for an ad position and popup type from Redis and loads its PopupVo from a shared
 * hash. getPopupByPosition takes the highest-scored id from the position's CTR sorted set. If that
 * top score equals the configured default ctr, it picks at random among the ids with that score,
 * and when the set is empty it falls back to a random member of the type's set. When the chosen id
 * has no stored entity, it removes the id from the CTR set and returns a random popup of the type.
 * getTicketPopupByPostionAndActivityId only considers popups linked to the activity, scoring each
 * at the default ctr unless the position's CTR set holds a score for it. Both entry points record
 * lastRequestTime, which a one-thread scheduler logs each minute between afterPropertiesSet and
 * destroy.
 */
package com.zennerix.activitiesprod.service.popup.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.PopupService;
import com.zennerix.activitiesprod.model.vo.PopupVo;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.model.constant.Constant;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.utils.NamedThreadFactory;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.math.RandomUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.helper.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.Tuple;

/**
 * 弹窗service
 * 实现思路为：将弹窗id - ctr(click through rate优先展示) 放入redis，当按广告位id传入至此时，获取多个id中Score最高的返回
 *
 */
@Service(version = "1.0.0", owner = "jane.doe")
public class PopupServiceImpl implements PopupService, InitializingBean, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(PopupServiceImpl.class);

    /**
     * volatile because request threads write it and the heartbeat thread reads it; until the first
     * request it is 0, so the log shows the epoch instant.
     */
    private volatile long lastRequestTime = 0;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Default score: get compares the top score to it with exact double equality, and
     * getTicketPopup assigns it to linked popups that have no stored score.
     */
    @Value("${popup.default.ctr}")
    private double ctr;

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    /**
     * Supplies the connection pool for the random-fallback and deletion paths; the lookups use
     * fetcher's pool.
     */
    @Autowired
    @Qualifier("jedisUpdater")
    protected Updater updater;

    @Override
    public void afterPropertiesSet() throws Exception {
        // A single thread runs the log task first one minute after startup, then one minute after
        // each run finishes.
        scheduledExecutorService = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("heartbeat"));
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Last request: {}", DateFormatUtils.format(lastRequestTime, "yyyy-MM-dd HH:mm:ss"));
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    @Override
    public void destroy() {
        // After shutdown the periodic heartbeat is not run again.
        scheduledExecutorService.shutdown();
    }

    /**
     * 留守 / 推送弹窗活动生成service
     * @param position 广告位id
     * @param source 留存 / 推送
     * @return
     */
    @Override
    public PopupVo getPopupByPosition(String position, Integer source) {
        lastRequestTime = System.currentTimeMillis();
        String popupId = get(position, source);

        // 留守类型下弹窗id为-1时不返回弹窗
        if (Constant.PopupType.STAY.getValue() == source && "-1".equals(popupId)) {
            return null;
        }

        // No stored entity for the chosen id: the id is removed from the CTR set so later requests
        // stop selecting it, and a random popup of the same type is returned instead, which may
        // itself be null.
        PopupVo entity = getEntity(popupId);
        if (null == entity) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("PopupVo is null: popupid: {} position:{}", popupId, position);
            }
            deleteCTRifNull(position, source, popupId);
            return getRandom(source);
        }
        return entity;
    }

    /**
     * 随机获取该类型下的一个弹窗
     * @param source
     * @return
     */
    private PopupVo getRandom(Integer source) {
        String tableId = null;
        JedisPool jedisPool = (JedisPool) updater.getClientOriginal();
        Jedis jedis = jedisPool.getResource();
        try {
            jedis.select(RedisKeyGenerator.Popup.selector);
            String typeName = Constant.PopupType.findLabel(source);
            // 随机获取key
            tableId = jedis.srandmember(RedisKeyGenerator.Popup.gePopupPostionTypeKey(typeName).generateKey());
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("random popupId is {} ", tableId);
            }
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
        return getEntity(tableId);
    }

    private void deleteCTRifNull(String position, Integer source, String popupId) {
        // 没有弹窗id时无可删除的成员
        if (StringUtils.isEmpty(popupId)) {
            return;
        }
        JedisPool jedisPool = (JedisPool) updater.getClientOriginal();
        Jedis jedis = jedisPool.getResource();
        try {
            jedis.select(RedisKeyGenerator.Popup.selector);
            String typeName = Constant.PopupType.findLabel(source);
            jedis.zrem(RedisKeyGenerator.Popup.gePopupPostionCTRKey(typeName, position).generateKey(), popupId);
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
    }

    /**
     * 普通弹窗生成service
     * @param position 广告位id
     * @param activityId
     * @param source 留存 / 推送
     * @return
     */
    @Override
    public PopupVo getTicketPopupByPostionAndActivityId(String position, Long activityId, Integer source) {
        lastRequestTime = System.currentTimeMillis();
        String popupId = getTicketPopup(position, activityId, source);
        return getEntity(popupId);
    }

    /**
     * 获得最大ctr值的popupId
     * @param position
     * @param activityId
     * @param source
     * @return
     */
    private String getTicketPopup(String position, Long activityId, Integer source) {
        // Without a pool there is nothing to query, so null is returned and getEntity yields null.
        JedisPool jedisPool = (JedisPool) fetcher.getClientOriginal();
        if (null == jedisPool) {
            return null;
        }
        try {
            String typeName = Constant.PopupType.findLabel(source);
            // The activity-to-popups relation is one hash whose field is the activity id as a
            // string.
            List<String> popupIds = fetcher.hfetchListWithSelector(RedisKeyGenerator.Popup.getActivityIdPopupRelationAll(), activityId + "", String.class, RedisKeyGenerator.Popup.selector);
            Map<String, Double> popupCtrMap = new HashMap<>();
            // 活动关联的弹窗先以默认ctr放入
            if (CollectionUtils.isNotEmpty(popupIds)) {
                for (String popupId : popupIds) {
                    popupCtrMap.put(popupId, ctr);
                }
            }
            // Only one ZSCAN call is made from cursor 0; COUNT Integer.MAX_VALUE asks Redis to
            // return as many members as it will in that call, and the returned cursor is not
            // followed.
            String cursor = "0";
            ScanParams scanParam = new ScanParams();
            scanParam.count(Integer.MAX_VALUE);
            Jedis jedis = jedisPool.getResource();
            try {
                jedis.select(RedisKeyGenerator.Popup.selector);
                ScanResult<Tuple> zscan = jedis.zscan(RedisKeyGenerator.Popup.gePopupPostionCTRKey(typeName, position).generateKey(), cursor, scanParam);
                List<Tuple> result = zscan.getResult();
                for (Tuple t : result) {
                    // Scores are taken only for popups linked to the activity; other members of
                    // the position's CTR set are ignored.
                    if (popupCtrMap.containsKey(t.getElement())) {
                        popupCtrMap.put(t.getElement(), t.getScore());
                    }
                }
            } finally {
                if (null != jedis) {
                    jedis.close();
                }
            }
            String maxPopupId = null;
            // The first key is always taken, then only a strictly larger score replaces it; e.g.
            // {a: default 0.02, b: 0.05} gives b, and ties keep whichever key HashMap iteration
            // reaches first.
            double maxScore = 0;
            // 返回最大ctr的popupId
            for (String key : popupCtrMap.keySet()) {
                if (null == maxPopupId || maxScore < popupCtrMap.get(key)) {
                    maxPopupId = key;
                    maxScore = popupCtrMap.get(key);
                }
            }
            // Reached with null when the activity has no linked popups.
            if (!StringUtil.isBlank(maxPopupId)) {
                return maxPopupId;
            }
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("获取广告位弹窗信息失败！", e);
            }
        }
        return null;
    }

    private String get(String position, Integer source) {
        JedisPool jedisPool = (JedisPool) fetcher.getClientOriginal();
        if (null == jedisPool) {
            return null;
        }
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            jedis.select(RedisKeyGenerator.Popup.selector);
            String typeName = Constant.PopupType.findLabel(source);
            String ctrKey = RedisKeyGenerator.Popup.gePopupPostionCTRKey(typeName, position).generateKey();
            // Range 0..0 of the reversed order gives just the highest-scored member with its
            // score.
            Set<Tuple> popIds = jedis.zrevrangeWithScores(ctrKey, 0, 0);
            String tableId = null;
            if (popIds != null && popIds.size() > 0) {
                Tuple tuple = popIds.iterator().next();
                // Example: ctr 0.01 and top score 0.03 return the top id directly. A top score of
                // exactly 0.01 means no popup scored above the default, so one of the tied ids is
                // chosen at random.
                if (tuple.getScore() != ctr) {
                    // 若最大的ctr不为指定值，则直接获取ctr最大的弹窗id
                    return tuple.getElement();
                }
                Set<String> ids = jedis.zrevrangeByScore(ctrKey, ctr, ctr);
                // 若最大的ctr为指定的值 -> 返回score为指定值的所有元素中任意一个
                tableId = random(ids);
            }
            // Used when the CTR set is empty or the random pick is null; an empty type set still
            // leaves null.
            if (StringUtil.isBlank(tableId)) {
                tableId = jedis.srandmember(RedisKeyGenerator.Popup.gePopupPostionTypeKey(typeName).generateKey());
            }
            return tableId;
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("获取广告位弹窗信息失败！", e);
            }
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
        return null;
    }

    /**
     * 获取任意一个元素
     * @return
     */
    private String random(Set<String> popIds) {
        // RandomUtils.nextInt(n) returns 0..n-1, so any non-empty set yields one of its members.
        if (CollectionUtils.isEmpty(popIds)) {
            return null;
        }
        List<String> list = Lists.newArrayList(popIds);
        return list.get(RandomUtils.nextInt(list.size()));
    }

    /**
     * All popups share one hash keyed by table id; the id is set on the returned object so callers
     * know which popup was chosen.
     */
    private PopupVo getEntity(String tableId) {
        if (StringUtils.isEmpty(tableId)) {
            return null;
        }
        PopupVo popup = fetcher.hfetchWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(), tableId, PopupVo.class, RedisKeyGenerator.Popup.selector);
        if (popup != null) {
            popup.setTableId(tableId);
            return popup;
        }
        return null;
    }
}
