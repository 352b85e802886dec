/*
 * Keeps a single cached list of float materials in step with push messages. push decodes a
 * FloatMaterialPushDto and asks checkNeedPutting whether the material should be present. It then
 * loads the whole list from the shared key and hands it to saveOrUpdateRedis or removeRedis. Each
 * of these edits the list in memory and writes the full list back to that same key. Entries are
 * matched by ID, and the elapsed time of each push is logged at info level.
 */
package com.zennerix.activitiesprod.pusher.floatmaterial;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.activites.facade.model.floatmaterial.dao.FloatMaterialRedisDao;
import com.zennerix.activites.facade.model.floatmaterial.dto.FloatMaterialPushDto;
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

@Component
@CachePush("ACTIVITY_FLOATMATERIAL_INFO_CACHEPUSH")
public class FloatMaterialInfoPusher implements Pushable {
    private static final Logger LOGGER = LoggerFactory.getLogger(FloatMaterialInfoPusher.class);

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Value("${activity.default.db}")
    private int activityDb;

    /**
     * 推送信息
     *
     * @param cacheLevelMap 详细信息
     * @param data          数据
     */
    @Override
    public void push(Map<String, Object> cacheLevelMap, byte[] data) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("FloatMaterialInfoPusher Starting refresh cache...");
        }
        // The start time for the duration logged at the end of push.
        long launchTimestamp = System.currentTimeMillis();
        FloatMaterialPushDto floatMaterialPushDto = JSONObject.parseObject(data, FloatMaterialPushDto.class);
        Boolean needPutting = checkNeedPutting(floatMaterialPushDto);
        List<FloatMaterialRedisDao> tmpRedisList = fetcher.fetchListWithSelector(RedisKeyGenerator.Activity.getAllFloatMaterialList(),
                FloatMaterialRedisDao.class, activityDb);
        // A missing or empty cached list is replaced by a new mutable list, so the save branch can
        // append to it and the remove branch can still write it back.
        if (CollectionUtils.isEmpty(tmpRedisList)) {
            tmpRedisList = new ArrayList<>();
        }
        // checkNeedPutting only ever returns Boolean.TRUE or Boolean.FALSE, so unboxing here
        // cannot meet a null.
        if (needPutting) {
            saveOrUpdateRedis(floatMaterialPushDto, tmpRedisList);
        } else {
            removeRedis(floatMaterialPushDto, tmpRedisList);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("FloatMaterialInfoPusher refresh cache in {} ms", System.currentTimeMillis() - launchTimestamp);
        }
    }

    /**
     * Removes the first non-null entry whose ID matches the pushed ID, then writes the list back,
     * e.g. removing ID 5 from [3, 5, 8] stores [3, 8]. If nothing matched, the unchanged list is
     * still written.
     */
    private void removeRedis(FloatMaterialPushDto floatMaterialPushDto, List<FloatMaterialRedisDao> tmpRedisList) {
        Iterator<FloatMaterialRedisDao> tIterator = tmpRedisList.iterator();
        while (tIterator.hasNext()) {
            FloatMaterialRedisDao temp = tIterator.next();
            if (null == temp) {
                continue;
            }
            // The intValue calls compare numeric values rather than boxed object references.
            if (temp.getId().intValue() == floatMaterialPushDto.getId().intValue()) {
                tIterator.remove();
                // Stopping at the first match means that any later entry with the same ID stays in
                // the list.
                break;
            }
        }
        updater.updateWithSelector(RedisKeyGenerator.Activity.getAllFloatMaterialList(), tmpRedisList, activityDb);
    }

    /**
     * Finds the first non-null entry with the pushed ID and updates its URL, param and style in
     * place. When no entry has that ID it appends a new one. Either way the full list is then
     * written back.
     */
    private void saveOrUpdateRedis(FloatMaterialPushDto floatMaterialPushDto, List<FloatMaterialRedisDao> tmpRedisList) {
        Iterator<FloatMaterialRedisDao> tIterator = tmpRedisList.iterator();
        FloatMaterialRedisDao tmpRedisDao = null;
        while (tIterator.hasNext()) {
            FloatMaterialRedisDao temp = tIterator.next();
            if (null == temp) {
                continue;
            }
            if (temp.getId().intValue() == floatMaterialPushDto.getId().intValue()) {
                tmpRedisDao = temp;
                break;
            }
        }
        // A new entry goes to the end, e.g. pushing ID 9 into [3, 5] gives [3, 5, 9], while an
        // existing ID keeps its position and only its fields change.
        if (null == tmpRedisDao) {
            tmpRedisDao = new FloatMaterialRedisDao();
            tmpRedisDao.setId(floatMaterialPushDto.getId());
            tmpRedisDao.setUrl(floatMaterialPushDto.getUrl());
            tmpRedisDao.setParam(floatMaterialPushDto.getParam());
            tmpRedisDao.setStyle(floatMaterialPushDto.getStyle());
            tmpRedisList.add(tmpRedisDao);
        } else {
            tmpRedisDao.setUrl(floatMaterialPushDto.getUrl());
            tmpRedisDao.setParam(floatMaterialPushDto.getParam());
            tmpRedisDao.setStyle(floatMaterialPushDto.getStyle());
        }
        updater.updateWithSelector(RedisKeyGenerator.Activity.getAllFloatMaterialList(), tmpRedisList, activityDb);
    }

    /**
     * Deletion takes precedence, so a deleted material is removed whatever its status. Otherwise a
     * non-null, non-zero status keeps the material cached, while status 0 or no status removes it,
     * e.g. status 1 saves it and status 0 removes it.
     */
    private Boolean checkNeedPutting(FloatMaterialPushDto floatMaterialPushDto) {
        if (floatMaterialPushDto.getDeleted()) {
            //物料已删除
            return Boolean.FALSE;
        }
        if (null != floatMaterialPushDto.getStatus() && 0 != floatMaterialPushDto.getStatus()) {
            //非禁用状态的放入缓存
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
