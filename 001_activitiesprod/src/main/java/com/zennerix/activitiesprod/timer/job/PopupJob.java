/*
 * Every five minutes, this job compares the cached list of ad position ids with the position table
 * and resyncs them when they differ. If the cache is empty, it is filled with the current ids. If
 * only the sizes differ, each popup from the popup mapper is pushed to the cache-push service with
 * the full id list. Each newly seen position is then linked to all those popups, and the cached
 * list is replaced.
 */
package com.zennerix.activitiesprod.timer.job;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.dal.guide.entity.AdPopup;
import com.zennerix.activitiesprod.dal.mapper.adpopup.AdPopupMapper;
import com.zennerix.activitiesprod.dal.mapper.adposition.PositionConfigMapper;
import com.zennerix.util.DateUtil;
import com.zennerix.util.StringUtil;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.pushable.CachePushException;
import com.zennerix.warcar.integration.pushable.CachePushableService;
import com.zennerix.warcar.integration.pushable.message.MessageEntity;
import com.zennerix.warcar.utils.JsonHelper;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 插屏广告位信息更新
 */
@Component
public class PopupJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(PopupJob.class);

    @Value("${activity.default.db}")
    private int activityDb;

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    // 数据来源
    @Autowired
    private PositionConfigMapper positionConfigMapper;
    @Autowired
    private AdPopupMapper adPopupMapper;


    @Autowired
    private CachePushableService cachePushableService;

    /**
     * Spring cron that fires at second zero of every fifth minute.
     */
    @Scheduled(cron = "0 0/5 * * * ?")
    public void execute() {
        LOGGER.warn("-------- Start PopupJob-------, {}", DateUtil.dateTo14String(new Date()));
        Long start = System.currentTimeMillis();

        //获取缓存中的广告位列表
        KeyGenerator actKey = RedisKeyGenerator.Activity.getAllPostionList();
        // These are the ids last written by this job; a null or empty list sends the run down the
        // first-fill branch.
        List<String> cachedPositionIds = fetcher.fetchListWithSelector(actKey, String.class, activityDb);

        // 数量
        Integer positionCount = positionConfigMapper.findPositionCount();

        // positionId
        List<String> positionIds = positionConfigMapper.findPositionIds();

        //根据返回的结果判断当前是否有数据；如果是否定结果，更新数据
        if (CollectionUtils.isEmpty(cachedPositionIds)) {
            // On first fill, the cached list is set to the database ids, with no popup pushes or
            // relation rows.
            updater.updateWithSelector(actKey, positionIds, activityDb);
        } else if (cachedPositionIds.size() != positionCount) {
            // 所有数据 有效的
            List<AdPopup> selectAll = adPopupMapper.findSelectAll();
            // Only the sizes are compared, so a cache of equal size skips this branch. For
            // example, with cached [A, B] and a count of 3 from [A, B, C], this branch runs, C is
            // the only new id, and C is linked to every collected popup id.
            List<Long> popupIds = Lists.newArrayList();
            // With no popups returned, nothing is linked and the cache keeps its old list, so the
            // next run retries.
            if (!CollectionUtils.isEmpty(selectAll)) {
                for (AdPopup adPopup : selectAll) {
                    popupIds.add(adPopup.getId());
                    // Each popup is pushed with the whole current position id list, not only the
                    // new ids.
                    adPopup.setChilds(positionIds);
                    MessageEntity messageEntity = new MessageEntity();
                    messageEntity.setServiceName("POPUP_ACTIVITY_CACHEPUSH");
                    messageEntity.setData(JsonHelper.convert2bytes(adPopup));
                    try {
                        cachePushableService.push(messageEntity);
                    } catch (CachePushException e) {
                        // A failed push is only logged, and the popup's id was already collected,
                        // so it is still linked below.
                        LOGGER.error(e.getMessage(), e);
                    }
                }

                // 新增数据
                List<String> subtract = (List) CollectionUtils.subtract(positionIds, cachedPositionIds);

                // 同步数据
                for (String s : subtract) {
                    // Blank ids are skipped, so they get no relation rows but still go into the
                    // refreshed cache.
                    if (StringUtil.isNotBlank(s)) {
                        // positionId
                        adPopupMapper.savePopupPositionRelation(s, popupIds);
                    }
                }

                // 更新缓存
                updater.updateWithSelector(actKey, positionIds, activityDb);
            }
        }

        LOGGER.info("PopupJob finished in {} ms", System.currentTimeMillis() - start);
    }
}
