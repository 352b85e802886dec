/*
 * Picks which promotional activity to show a user at an ad position, and ranks a position's
 * activities by click weight, using data read from a selected Redis database. getActivity reads a
 * position's weight table through getBizActMsg, falling back to the "DEFAULT" position's table and
 * then to a configured default activity. It drops activities the user has already been shown,
 * draws one at random by weight and loads its details through getActMsg. It then writes the user's
 * shown-activity record back through userService. The getPerClick overloads split activities into
 * low-traffic test entries and formal entries weighted from 2-hour, 24-hour or all-time
 * statistics.
 */
package com.zennerix.activitiesprod.service.activity.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.facade.model.InfoActivity;
import com.zennerix.activites.facade.model.WeightEntry;
import com.zennerix.activites.facade.service.ActivityConfigService;
import com.zennerix.activites.facade.service.ActivityService;
import com.zennerix.activites.facade.service.UserService;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.common.utils.ActivityRandomUtils;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityAwardRelationMapper;
import com.zennerix.activitiesprod.service.model.ActivityDataDto;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.utils.TypeHelper;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

@Service(version = "1.0.0")
public class ActivityServiceImpl implements ActivityService {

    private static final Logger log = LoggerFactory.getLogger(ActivityServiceImpl.class);

    /**
     * Redis database index that every read here selects, both through the fetcher and in
     * pfCountWithSelector.
     */
    @Value("${activity.default.db}")
    private int activityDb;

    @Autowired
    private UserService userService;

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Autowired
    private JedisPool jedisPool;

    @Autowired
    private ActivityAwardRelationMapper activityAwardRelationMapper;

    @Autowired
    private ActivityConfigService activityConfigService;

    @Override
    public InfoActivity getActMsg(String actId) {
        try {
            // A non-numeric actId throws here and the method returns null; a cache miss instead
            // yields the default activity.
            KeyGenerator actKey = RedisKeyGenerator.Activity.getActBasicMsg(Long.parseLong(actId));
            InfoActivity msg = fetcher.fetchWithSelector(actKey, InfoActivity.class, activityDb);
            if (msg != null) {
                return msg;
            }
            return getDefaultActMsg();
        } catch (Exception e) {
            log.error("获取活动详情信息ERROR", e);
        }
        return null;

    }

    private InfoActivity getDefaultActMsg() {
        try {
            KeyGenerator defaultKey = RedisKeyGenerator.Activity.getActDefaultId();
            // If no default id is stored, parseLong(null) throws and the catch turns that into a
            // null result.
            String defaultId = fetcher.fetchWithSelector(defaultKey, String.class, activityDb);
            KeyGenerator actKey = RedisKeyGenerator.Activity.getActBasicMsg(Long.parseLong(defaultId));
            return fetcher.fetchWithSelector(actKey, InfoActivity.class, activityDb);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }

    }

    private Map<Long, Double> getBakActMsg() {
        return getBizActMsg("DEFAULT");
    }

    /**
     * Converts the stored weight map's Integer keys to Long ids and its values to doubles. If
     * nothing is stored, forEach on null throws and null is returned, which callers treat as empty
     * through MapUtils.isEmpty.
     */
    public Map<Long, Double> getBizActMsg(String positionId) {
        try {
            Map<Long, Double> result = Maps.newHashMap();
            KeyGenerator actKey = RedisKeyGenerator.Activity.getActRandomNew(positionId);
            Map<Integer, Object> actWeightMap = (Map<Integer, Object>) fetcher.fetchWithSelector(actKey, Map.class, activityDb);
            actWeightMap.forEach((k, v) -> {
                result.put(Long.valueOf(k), TypeHelper.castToDouble(v));
            });
            return result;
        } catch (Exception e) {
            log.error("获取广告位活动渠道信息ERROR,positionId:" + positionId, e);
        }
        return null;
    }

    /**
     * True when positionid appears in the list stored under HDKEY; a missing list makes
     * hdPostion.iterator() throw.
     */
    private boolean isNew(String positionid) {
        KeyGenerator hdKey = RedisKeyGenerator.Activity.HDKEY();
        List<String> hdPostion = ((List<String>) fetcher.fetchWithSelector(hdKey, List.class, activityDb));
        return CollectionUtils.contains(hdPostion.iterator(), positionid);

    }

    /**
     * Unparsable dafaultView or defaultRepeatClicks strings become 0 and 0.0 through NumberUtils.
     * Entries come back in WeightEntry's natural ordering.
     */
    public List<WeightEntry> getPerClick(String positionId, String dafaultView, String defaultRepeatClicks, Map<Integer, Integer> activityIdFactor) {
        List<WeightEntry> entries = Lists.newArrayList();
        for (Integer activityId : activityIdFactor.keySet()) {
            entries.add(calWeight(activityId, positionId, NumberUtils.toInt(dafaultView), NumberUtils.toDouble(defaultRepeatClicks), activityIdFactor.get(activityId)));
        }
        Collections.sort(entries);
        return entries;
    }

    /**
     * Statistics fall back in three steps: the 2-hour hash field for this position, then the
     * 24-hour one, then all-time totals. A step is used only when it exists and
     * getRepeatCoupons(dafaultView) is non-zero.
     */
    private WeightEntry calWeight(Integer actId, String positionId, int dafaultView, double defaultRepeatClicks, Integer factor) {
        //获取近2小时内测测重数据
        KeyGenerator countAct2H = RedisKeyGenerator.Activity.getCountAct2H(actId);
        ActivityDataDto data = fetcher.hfetchWithSelector(countAct2H, positionId, ActivityDataDto.class, activityDb);
        //如果近2小时内无数据或无点击，则取近24小时内测权重数据
        if (data == null || data.getRepeatCoupons(dafaultView) == 0) {
            KeyGenerator countAct24H = RedisKeyGenerator.Activity.getCountAct24H(actId);
            data = fetcher.hfetchWithSelector(countAct24H, positionId, ActivityDataDto.class, activityDb);
            //如果近24小时内测无数据或无点击，则取全量数据
            if (data == null || data.getRepeatCoupons(dafaultView) == 0) {
                data = getAllActivityData(actId, positionId);
            }
        }
        //计算权重，无数据或无重复点击时使用默认重复点击数
        double repeatClicks = data != null && data.getRepeatCoupons(0) != 0 ? data.getRepeatCoupons(0) : defaultRepeatClicks;
        return new WeightEntry(actId, repeatClicks, data == null ? 0 : data.getUv(), factor);
    }

    /**
     * 全量数据
     *
     * @param actId
     * @param positionId
     * @return
     */
    private ActivityDataDto getAllActivityData(Integer actId, String positionId) {
        KeyGenerator countActAllUv = RedisKeyGenerator.Activity.getCountActAllUv(actId, positionId);
        KeyGenerator countActAllClick = RedisKeyGenerator.Activity.getCountActAllClick(actId, positionId);
        // All-time unique visitors come from a HyperLogLog count, and all-time clicks from a plain
        // cached integer. Either one missing is recorded as 0.
        Integer uv = pfCountWithSelector(countActAllUv.generateKey());
        Integer click = fetcher.fetchWithSelector(countActAllClick, Integer.class, activityDb);
        ActivityDataDto data = new ActivityDataDto();
        data.setUv(uv != null ? uv.intValue() : 0);
        data.setClicks(click != null ? click.intValue() : 0);
        return data;
    }

    /**
     * An activity whose all-time uv for this position is at most dafaultView gets a fixed entry
     * with repeat clicks 0.01, its uv and factor 100. For example, with a threshold of 500, uv 320
     * is included and uv 600 is left out.
     */
    public List<WeightEntry> getActivityWeightUnderThreshold(Map<Integer, Integer> activityIdFactor, String positionId, int dafaultView) {
        List<WeightEntry> entries = Lists.newArrayList();
        for (Integer activityId : activityIdFactor.keySet()) {
            ActivityDataDto activityData = getAllActivityData(activityId, positionId);
            //当前该活动下该广告位uv总量未达到阈值，则作为新渠道处理
            if (dafaultView >= activityData.getUv()) {
                entries.add(new WeightEntry(activityId, 0.01d, activityData.getUv(), 100));
            }
        }
        Collections.sort(entries);
        return entries;
    }

    public List<WeightEntry> getPerClick(String positionId, Map<Integer, Integer> activityIdFactor) {
        // These config values are read on every call. A missing or non-numeric test threshold
        // makes Integer.valueOf throw, and nothing here catches it.
        String testUvThreshold = activityConfigService.getByKey("test_activity_uv_threshold");
        String defaultRepeatClick = activityConfigService.getByKey("deffault_repeat_click");
        String formalUvThreshold = activityConfigService.getByKey("formal_activity_uv_threshold");
        //获取渠道下测试活动
        List<WeightEntry> testList = getActivityWeightUnderThreshold(activityIdFactor, positionId, Integer.valueOf(testUvThreshold));
        // Works on a copy so the caller's map is not changed when test activities are removed.
        Map<Integer, Integer> formalActMap = Maps.newHashMap();
        formalActMap.putAll(activityIdFactor);
        testList.forEach(e -> {
            formalActMap.remove(e.getActivityId().intValue());
        });
        List<WeightEntry> allList = getPerClick(positionId, formalUvThreshold, defaultRepeatClick, formalActMap);
        // Formal entries come first, sorted among themselves, and the separately sorted test
        // entries follow; the combined list is not sorted again.
        allList.addAll(testList);
        return allList;
    }

    /**
     * 从已选DB中获取PF缓存值
     *
     * @param redisKey
     * @return
     */
    private Integer pfCountWithSelector(String redisKey) {
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            // The pooled connection is switched to activityDb before counting, and close() in
            // finally hands it back to the pool. The Long from PFCOUNT is narrowed to int.
            jedis.select(activityDb);
            Long value = jedis.pfcount(redisKey);
            return value.intValue();
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
    }

    @Override
    public InfoActivity getActivity(String uid, String positionId) {
        try {
            // getBizActMsg returns a new HashMap, so the removeAll below only changes this call's
            // copy.
            Map<Long, Double> actWeightMap = getBizActMsg(positionId);
            // 广告位渠道信息权重为空
            if (MapUtils.isEmpty(actWeightMap)) {
                actWeightMap = getBakActMsg();
            }
            // 默认渠道也没有配置活动权重
            if (MapUtils.isEmpty(actWeightMap)) {
                if (log.isWarnEnabled()) {
                    log.warn("没有配置默认活动在缓存中");
                }
                return getDefaultActMsg();
            }
            // A null record makes removeAll throw, which ends in the default activity.
            Set<Long> actIds = userService.getUserActRecord(uid);
            // 去除重复的
            actWeightMap.keySet().removeAll(actIds);
            if (actWeightMap.keySet().size() == 0) {
                actWeightMap = getBakActMsg();
            }
            Long actId = ActivityRandomUtils.randomByRate(actWeightMap);
            if (actId == null) {
                throw new Exception("Illegal activity rate");
            }
            InfoActivity result = getActMsg(actId.toString());
            // A drawn id with no stored details falls through to the catch, and the default
            // activity is returned.
            if (result == null) {
                throw new Exception("Illegal activity");
            }
            updateUserActRecord(actIds, actWeightMap, actId, uid);
            return result;
        } catch (Exception e) {
            log.error("获取活动信息出错", e);
        }
        return getDefaultActMsg();

    }

    private void updateUserActRecord(Set<Long> actIds, Map<Long, Double> actWeightMap, Long actId, String uid) {
        // When only one candidate was left, the user's record is reset to empty so the next call
        // draws from the full table again. Otherwise the chosen id is added; for example, record
        // {1} plus pick 3 is saved as {1, 3}.
        if (actWeightMap.keySet().size() == 1) {
            userService.saveUserActRecord(uid, Sets.newHashSet());
        } else {
            actIds.add(actId);
            userService.saveUserActRecord(uid, actIds);
        }

    }

    public Boolean subAwardAmount(Long activityId, Long awardId) {
        // True only when the mapper reports exactly one affected row. Zero rows, for example when
        // the relation is not found, gives false.
        return 1 == activityAwardRelationMapper.subAwardAmount(activityId, awardId);
    }

    public Boolean addAwardAmount(Long activityId, Long awardId) {
        // Same rule as subAwardAmount: true only for exactly one updated row.
        return 1 == activityAwardRelationMapper.addAwardAmount(activityId, awardId);

    }

}
