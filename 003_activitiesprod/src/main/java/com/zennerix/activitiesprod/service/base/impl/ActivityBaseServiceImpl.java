/*
 * Serves activity details and per-user remaining participation counts from Redis. checkRequest
 * turns raw request fields into a uid, an activity id and a position string "appkey-business", and
 * adds the request's spm to a HyperLogLog keyed by position, current date and activity. get,
 * getTime and join take a request in that shape. join increments a per-user hash counter under
 * field position+activityId, and get and getTime read that same field. All three subtract the
 * count from the activity's award times, falling back to ActivityKeyGenerator.DEFAULT_TIMES when
 * the award times are unset or a call fails.
 */
package com.zennerix.activitiesprod.service.base.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.facade.model.ActivityAwardRelationDto;
import com.zennerix.activites.facade.model.ActivityMsgVo;
import com.zennerix.activites.facade.model.ActivityRequest;
import com.zennerix.activites.facade.model.InfoActivity;
import com.zennerix.activites.facade.model.InfoActivityAward;
import com.zennerix.activites.facade.service.ActivityBaseService;
import com.zennerix.activitiesprod.common.generator.ActivityKeyGenerator;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.service.ActivityProperties;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

@Service(version = "1.0.0")
@EnableConfigurationProperties({ ActivityProperties.class })
public class ActivityBaseServiceImpl implements ActivityBaseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityBaseServiceImpl.class);

    // Used for all reads; each read passes the db index from configuration.
    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;
    // Raw connections for the writes (hincrBy, pfadd) and for getConfig; each one is closed in a
    // finally block.
    @Autowired
    private JedisPool jedisPool;
    @Autowired
    private ActivityProperties configuration;

    /**
     * <p>检查活动请求参数</p>
     * <p>并以此生成key的各部分前缀</p>
     * @param activityRequest 请求参数对象
     * @return 新的请求参数对象 ----  用户id、活动id、广告位id
     */
    public ActivityRequest checkRequest(ActivityRequest activityRequest) {
        // defaultString replaces only null, so an empty activityid passes through and later makes
        // Long.parseLong throw inside the caller's try block; "0" covers only a missing id.
        String uid = StringUtils.defaultString(activityRequest.getUid(), "mistake_uid");
        String activityId = StringUtils.defaultString(activityRequest.getActivityid(), "0");
        String appkey = StringUtils.defaultString(activityRequest.getAppkey(), "mistake_appkey");
        String business = StringUtils.defaultString(activityRequest.getBusiness(), "mistake_biz");
        // Every "money-" occurrence is removed, e.g. appkey "ios" and business "money-shop" give
        // position "ios-shop".
        business = StringUtils.replace(business, "money-", "");
        String position = StringUtils.join(new String[] { appkey, business }, "-");

        // The spm is counted only when present; the key includes today's date, so distinct spm
        // values are tallied per position, day and activity.
        if (StringUtils.isNotEmpty(activityRequest.getSpm())) {
            String key = ActivityKeyGenerator.Filter
                            // 广告位id，当前day，activityId
                            .getCountMidPv(position, DateHelper.getDate(), activityId).generateKey();
            // 5 days = 432000 seconds; pfAdd resets the expiry on every add, so the key lives five
            // days after the latest spm.
            long time = 5 * 24 * 60 * 60L;
            pfAdd(key, activityRequest.getSpm(), configuration.getDb(), time);
        }
        // Only uid, activity id and position go into the returned request; the spm and the raw
        // appkey/business fields are dropped.
        return new ActivityRequest(uid, activityId, position);
    }

    /**
     * 活动展示（活动所有信息和本次活动剩余次数）
     * @param activityRequest
     * @return
     */
    public ActivityMsgVo get(ActivityRequest activityRequest) {
        // Any failure, including a non-numeric activity id, is logged and turned into an empty
        // ActivityMsgVo instead of an exception.
        try {
            String uid = activityRequest.getUid();
            Long activityId = Long.parseLong(activityRequest.getActivityid());
            String positionId = activityRequest.getPosition();

            ActivityMsgVo result = getActivityBasicInfo(activityId);
            if (result == null) {
                return new ActivityMsgVo();
            }

            KeyGenerator basicKey = RedisKeyGenerator.Activity.getActBasicMsg(activityId);
            // 活动信息
            InfoActivity activity = fetcher.fetchWithSelector(basicKey, InfoActivity.class, configuration.getDb());
            // The activity record under its own key replaces the one from the basic-info hash only
            // when it exists.
            result.setActivity(null == activity ? result.getActivity() : activity);

            KeyGenerator awardKey = RedisKeyGenerator.Activity.getActivityAwardMsg(activityId);
            // 活动关联的奖励信息
            List<ActivityAwardRelationDto> relations = fetcher.fetchListWithSelector(awardKey, ActivityAwardRelationDto.class, configuration.getDb());
            // Only the award name and image are copied, so an activity without relations gets an
            // empty award list, not null.
            List<InfoActivityAward> awardList = Lists.newArrayList();
            if (!CollectionUtils.isEmpty(relations)) {
                relations.forEach(e -> {
                    InfoActivityAward award = new InfoActivityAward();
                    award.setAwardname(e.getAwardName());
                    award.setAwardimg(e.getAwardImg());
                    awardList.add(award);
                });
            }
            // 活动信息 + 奖品信息 = result
            result.setAward(awardList);

            // 有用户和广告位时计算剩余次数
            if (StringUtils.isNotEmpty(uid) && StringUtils.isNotEmpty(positionId)) {
                Integer activityTimes = result.getActivity().getAwardtimes();
                // Example: award times 3 and a stored join count of 1 give 2. The result is not
                // clamped, so a count above the limit gives a negative value.
                activityTimes = activityTimes == null ? ActivityKeyGenerator.DEFAULT_TIMES : activityTimes.intValue();
                int awardTimes = activityTimes.intValue() - getUserJoinInfo(positionId, uid, activityId);
                result.setAwardtimes(awardTimes);
            }
            return result;
        }
        catch (Exception e) {
            LOGGER.error("ACTIVITY GET ERROR", e);
        }
        return new ActivityMsgVo();
    }

    /**
     * 得到活动剩余次数
     *
     * @param activityRequest
     * @return
     */
    public int getTime(ActivityRequest activityRequest) {
        // Returns DEFAULT_TIMES instead of a remaining count when anything fails, e.g. an
        // unparsable activity id.
        try {
            String uid = activityRequest.getUid();
            Long activityId = Long.parseLong(activityRequest.getActivityid());
            String positionId = activityRequest.getPosition();

            Integer userTimes = getUserJoinInfo(positionId, uid, activityId);
            return getActivityTimes(activityId) - userTimes.intValue();
        }
        catch (Exception e) {
            LOGGER.error("ACTIVITY GETTIME ERROR", e);
        }
        return ActivityKeyGenerator.DEFAULT_TIMES;
    }

    /**
     * 活动参与 -- 参与次数+1
     * @param activityRequest 活动id、操作用户、广告位id
     * @return
     */
    public int join(ActivityRequest activityRequest) {
        // The counter is incremented before the limit is read, so the value returned is what
        // remains after this join: with award times 3, the first join stores 1 and returns 2.
        try {
            // 用户id
            String uid = activityRequest.getUid();
            // 活动id
            Long activityId = Long.parseLong(activityRequest.getActivityid());
            // 广告位id
            String positionId = activityRequest.getPosition();

            // 今日日期-用户id
            KeyGenerator timeKey = ActivityKeyGenerator.Filter.getUserJoinInfo(uid);
            // [广告位]广告id
            String field = KeyBuilder.build(positionId, activityId);
            // 用户当前操作次数
            Long userTimes = hIncr(timeKey.generateKey(), field, configuration.getDb(),
                                       // 当天剩余时间
                                       DateHelper.getRemainSecondsOfToday());

            // hincrBy reports the value after the increment; intValue below truncates it to int
            // for the subtraction.
            userTimes = userTimes == null ? 0l : userTimes.longValue();

            // 总次数 - 已参与次数
            return getActivityTimes(activityId) - userTimes.intValue();
        } catch (Exception e) {
            LOGGER.error("ACTIVITY JOIN ERROR", e);
        }
        return ActivityKeyGenerator.DEFAULT_TIMES;
    }

    // Reads the set ADSMANAGER_AD_POSITION_CONFIG_<adPositionId> from the popup db, not the
    // configured activity db; Redis errors propagate to the caller.
    public Set<String> getConfig(String adPositionId) {
        String key = String.format(CONFIG_KEY, adPositionId);
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            jedis.select(RedisKeyGenerator.Popup.selector);
            return jedis.smembers(key);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * 活动基本信息
     * @param activityId
     * @return
     */
    private ActivityMsgVo getActivityBasicInfo(Long activityId) {
        // All activities share one hash, keyed by the activity id string; a missing entry becomes
        // an empty ActivityMsgVo, so callers get a non-null value.
        KeyGenerator basicKey = ActivityKeyGenerator.Filter.getActBasicInfo();
        ActivityMsgVo result = fetcher.hfetchWithSelector(basicKey, activityId.toString(), ActivityMsgVo.class, configuration.getDb());

        return result == null ? new ActivityMsgVo() : result;
    }


    /**
     * 从缓存中获取可领取次数
     *
     * @return
     */
    private int getActivityTimes(Long activityId) {
        ActivityMsgVo result = getActivityBasicInfo(activityId);
        InfoActivity activity = result.getActivity();

        // A missing activity or unset award times both fall back to DEFAULT_TIMES.
        if (null != activity) {
            Integer awardTimes = activity.getAwardtimes();
            return awardTimes == null ? ActivityKeyGenerator.DEFAULT_TIMES : awardTimes.intValue();
        }
        return ActivityKeyGenerator.DEFAULT_TIMES;
    }

    /**
     * 用户在该广告位、该活动下已参与的次数
     * @param positionId 广告位id
     *
     * @return
     */
    private int getUserJoinInfo(String positionId, String uid, Long activityId) {
        // Same key and field construction as join, so this reads exactly the counter that join
        // increments; an absent field counts as 0.
        KeyGenerator timeKey = ActivityKeyGenerator.Filter.getUserJoinInfo(uid);
        String field = KeyBuilder.build(positionId, activityId);
        Integer userTimes = fetcher.hfetchWithSelector(timeKey, field, Integer.class, configuration.getDb());

        userTimes = userTimes == null ? 0 : userTimes.intValue();
        return userTimes;
    }

    // HINCRBY creates the field at 1 when absent. The expiry is reset on every call, and a
    // non-positive times leaves the key's expiry as it was.
    private Long hIncr(String key, String field, int db, Long times) {
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            jedis.select(db);
            // 先写入再设置过期，保证新建的key也有过期时间
            Long result = jedis.hincrBy(key, field, 1);
            if (times > 0) {
                jedis.expire(key, times.intValue());
            }
            return result;
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
    }

    // Returns 1 when the HyperLogLog's internal state changed and 0 otherwise; the expiry handling
    // matches hIncr.
    private Long pfAdd(String key, String value, int db, Long times) {
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
            jedis.select(db);
            // 先写入再设置过期，保证新建的key也有过期时间
            Long result = jedis.pfadd(key, value);
            if (times > 0) {
                jedis.expire(key, times.intValue());
            }
            return result;
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
    }

    // %s is filled with the ad position id in getConfig.
    private static final String CONFIG_KEY = "ADSMANAGER_AD_POSITION_CONFIG_%s";
}
