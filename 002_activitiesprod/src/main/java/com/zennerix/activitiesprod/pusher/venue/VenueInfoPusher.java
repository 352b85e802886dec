/*
 * Keeps one shared venue list current from pushed venue messages. Each push is JSON bytes parsed
 * into a VenuePushDto, and checkNeedPutting decides whether the venue should be live. push then
 * reads the whole list under RedisKeyGenerator.Activity.getAllVenueList() from database
 * activityDb. saveOrUpdateRedis adds or updates the venue's entry, or removeRedis drops it, and
 * either one writes the whole list back to the same key.
 */
package com.zennerix.activitiesprod.pusher.venue;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.activites.facade.model.venue.dao.VenueRedisDao;
import com.zennerix.activites.facade.model.venue.dto.VenuePushDto;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.cache.push.Pushable;
import com.zennerix.warcar.integration.pushable.annotation.CachePush;

import java.util.ArrayList;
import java.util.Iterator;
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
 *  会场信息推送
 */
@Component
@CachePush("ACTIVITY_VENUE_INFO_CACHEPUSH")
public class VenueInfoPusher implements Pushable {

    private static final Logger LOGGER = LoggerFactory.getLogger(VenueInfoPusher.class);

    /**
     * Grace period in milliseconds (86,400,000). checkNeedPutting adds it to the end time, so a
     * venue stays live for one day after its end time.
     */
    private static final long ONE_DAY = 1000L * 60 * 60 * 24;
    /**
     * jedisFetcher.
     */
    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    /**
     * jedisUpdater.
     */
    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    /**
     * 活动缓存所在库.
     */
    @Value("${activity.default.db}")
    private int activityDb;

    @Override
    public void push(Map<String, Object> headers, byte[] bytes)  {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("{} Starting refresh cache...", this.getClass().getSimpleName());
        }
        long start = System.currentTimeMillis();
        // The message body is the JSON form of the venue being pushed; headers are not read.
        VenuePushDto venuePushDto = JSONObject.parseObject(bytes, VenuePushDto.class);
        //判断是否应该推送
        Boolean needPutting = checkNeedPutting(venuePushDto);

        // The whole list is read here and written back in full after the change, so this is a
        // read-modify-write of a single key.
        List<VenueRedisDao> venues = fetcher.fetchListWithSelector(RedisKeyGenerator.Activity.getAllVenueList(), VenueRedisDao.class, activityDb);
        // A missing or empty list becomes a new list. Adding then creates a one-entry list, and
        // removing writes back an empty list.
        if (CollectionUtils.isEmpty(venues)) {
            venues = new ArrayList<>();
        }
        //新增修改
        if (needPutting) {
            // A live venue is inserted or has its url refreshed; any other result removes it.
            saveOrUpdateRedis(venuePushDto, venues);
        } else {
            //删除venue
            removeRedis(venuePushDto, venues);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("{} refresh cache in {} ms", this.getClass().getSimpleName(), (System.currentTimeMillis() - start));
        }
    }



    /**
     * 删除
     *
     * @param venuePushDto
     * @param venues
     */
    private void removeRedis(VenuePushDto venuePushDto, List<VenueRedisDao> venues) {
        Iterator<VenueRedisDao> iterator = venues.iterator();
        while (iterator.hasNext()) {
            VenueRedisDao venue = iterator.next();
            // Ids are compared by intValue, so equal values match even when they are different
            // Integer objects. Null entries are skipped, and only the first matching entry is
            // removed.
            if (null != venue && venue.getId().intValue() == venuePushDto.getId().intValue()) {
                iterator.remove();
                break;
            }
        }
        // The list is written back even when no entry matched.
        updater.updateWithSelector(RedisKeyGenerator.Activity.getAllVenueList(), venues, activityDb);
    }

    /**
     * 保存或者修改
     *
     * @param venuePushDto
     * @param venues
     */
    private void saveOrUpdateRedis(VenuePushDto venuePushDto, List<VenueRedisDao> venues) {
        Iterator<VenueRedisDao> iterator = venues.iterator();
        VenueRedisDao tmpVenue = null;
        while (iterator.hasNext()) {
            VenueRedisDao venue = iterator.next();
            // The existing entry is found by id so its url can be updated in place.
            if (null != venue && venue.getId().intValue() == venuePushDto.getId().intValue()) {
                tmpVenue = venue;
                break;
            }
        }
        // With no match, a new entry holding only id and url is appended.
        if (null == tmpVenue) {
            tmpVenue = new VenueRedisDao();
            tmpVenue.setId(venuePushDto.getId());
            tmpVenue.setUrl(venuePushDto.getUrl());
            venues.add(tmpVenue);
        } else {
            tmpVenue.setUrl(venuePushDto.getUrl());
        }
        updater.updateWithSelector(RedisKeyGenerator.Activity.getAllVenueList(), venues, activityDb);
    }


    /**
     * 校验是否需要投放
     *
     * @param venuePushDto
     * @return
     */
    private Boolean checkNeedPutting(VenuePushDto venuePushDto) {
        //删除  直接关闭
        if (venuePushDto.getDeleted()) {
            // A deleted venue is never live, whatever its other fields say.
            return Boolean.FALSE;
        }
        //关闭 投放
        if (null == venuePushDto.getStatus() || (0 == venuePushDto.getStatus())) {
            // A null or zero status counts as switched off.
            return Boolean.FALSE;
        }
        //自动下架的验证开始时间和结束时间
        if (null != venuePushDto.getAutoSwitch() && (0 == venuePushDto.getAutoSwitch())) {
            // An autoSwitch of 0 makes the venue not live. A null or other value falls through to
            // the time-window check.
            return Boolean.FALSE;
        } else {
            //判断是否  有 alive
            if (venuePushDto.getStartTime() != null && venuePushDto.getEndTime() != null) {
                // Live only if start ≤ now ≤ end + ONE_DAY. For example, with an end time E,
                // pushes keep the venue until E + 86,400,000 ms. A missing start or end time means
                // not live.
                if (System.currentTimeMillis() >= venuePushDto.getStartTime().getTime() && System.currentTimeMillis() <= (venuePushDto.getEndTime().getTime() + ONE_DAY)) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else {
                return Boolean.FALSE;
            }

        }
    }
}
