/*
 * Quartz job that recomputes per-position activity weight maps and stores them in Redis. Each run
 * reads a comma-separated list of position ids from Redis and always adds DEFAULT to it. It also
 * groups the database's position-activity relations by position. For each position it sends that
 * position's activity weights to the remote activity service, or sends the default activities at a
 * fixed weight when the position has none. It then scales the returned weights and writes the
 * result under a key built from the position id. Every Redis read and write uses the configured
 * database index, and any exception only ends the run with a log entry.
 */
package com.zennerix.activitiesprod.timer.job;

import com.alibaba.dubbo.config.annotation.Reference;
import com.zennerix.activites.facade.model.ActivityPositionRelationDto;
import com.zennerix.activites.facade.model.WeightEntry;
import com.zennerix.activites.facade.service.ActivityService;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.common.utils.BeanUtil;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityPositionRelationMapper;
import com.zennerix.util.DateUtil;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.apache.curator.shaded.com.google.common.collect.Maps;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisPool;

@Component
public class ActivityDataPullJob implements Job {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActivityDataPullJob.class);
    /**
     * Weight given to each default activity in the fallback list.
     */
    private static final int DEFAULT_WEIGHT = 200;
    private static final String SPLIT_CHAR = ",";

    @Value("${activity.default.db}")
    private int activityDb;

    @Autowired
    private JedisPool jedisPool;

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;
    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Reference(version = "1.0.0")
    private ActivityService activityService;

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private ActivityPositionRelationMapper activityPositionRelationMapper;

    @Override
    public void execute(JobExecutionContext context) {
        LOGGER.warn("-------- Start OldActivityDataMoveJob-------" + DateUtil.dateTo14String(new Date()));
        Long start = System.currentTimeMillis();
        try {
            KeyGenerator tmpPostion6H = RedisKeyGenerator.Activity.getTmpPostion6H();

            String positionStr = fetcher.fetchWithSelector(tmpPostion6H, String.class, activityDb);
            // The DEFAULT position is always processed. For example, "p1,p2" yields p1, p2 and
            // DEFAULT, and a blank value yields only DEFAULT.
            positionStr = StringUtils.isBlank(positionStr) ? "DEFAULT" : positionStr + ",DEFAULT";
            String[] positionIds = StringUtils.split(positionStr, SPLIT_CHAR);

            // Built once per run, so each position is a map lookup rather than a query.
            Map<String, List<ActivityPositionRelationDto>> positionAct = getPositonActMap();

            // One fallback list shared by every position that has no relations of its own.
            List<ActivityPositionRelationDto> backActivities = Lists.newArrayList();

            List<Long> defaultActIds = activityMapper.selectDefaultAct();
            defaultActIds.forEach(e -> {
                ActivityPositionRelationDto dto = new ActivityPositionRelationDto();
                dto.setActivityId(e);
                dto.setWeight(DEFAULT_WEIGHT);
                backActivities.add(dto);
            });


            KeyGenerator defaultNumKey = RedisKeyGenerator.Activity.getActDefaultNum();
            String dafaultView = fetcher.fetchWithSelector(defaultNumKey, String.class, activityDb);
            // Falls back to "100" when the Redis value is missing or blank; it is passed on to the
            // service as a string.
            dafaultView = StringUtils.isNotBlank(dafaultView) ? dafaultView : "100";
            KeyGenerator defaultRepeatKey = RedisKeyGenerator.Activity.getActDefaultRepeat();

            String defaultRepeatClicks = fetcher.fetchWithSelector(defaultRepeatKey, String.class, activityDb);
            // Falls back to "200" when missing or blank.
            defaultRepeatClicks = StringUtils.isNotBlank(defaultRepeatClicks) ? defaultRepeatClicks : "200";
            for (String positionId : positionIds) {
                List<ActivityPositionRelationDto> actWeightList = positionAct.get(positionId);
                // A missing or empty list means the position uses the default activities.
                actWeightList = CollectionUtils.isEmpty(actWeightList) ? backActivities : actWeightList;

                Map<Integer, Integer> activityIdFactor = extractActivityAndFactorInfo(actWeightList);
                List<WeightEntry> entries = activityService.getPerClick(positionId, dafaultView, defaultRepeatClicks, activityIdFactor);
                Map<Integer, Integer> weights = Maps.newHashMap();
                int totalSize = 1;
                for (WeightEntry weightEntry : entries) {
                    // Each weight is multiplied by the entry's 1-based position in the returned
                    // list and by the truncated intervention factor. For example, weights 5 and 3
                    // with factors 2 and 1 give 5*1*2=10 and 3*2*1=6. A repeated activity id keeps
                    // only its last product.
                    weights.put(weightEntry.getActivityId(), weightEntry.getWeight() * totalSize * weightEntry.getInterventionFactor().intValue());
                    totalSize++;
                }


                KeyGenerator actRandomKey = RedisKeyGenerator.Activity.getActRandomMsg(positionId);

                // Stores the whole map for this position, so positions handled earlier in the loop
                // keep their new values even if a later one fails.
                updater.updateWithSelector(actRandomKey, weights, activityDb);
            }

            Long end = System.currentTimeMillis();
            LOGGER.info("Pull activity finished in" + (end - start));
        } catch (Exception e) {
            LOGGER.error("EXCUTE BIZACTWEIGHT ERROR", e);
        }

    }

    /**
     * Builds a map from activity id, narrowed to int, to weight. An empty or null list gives an
     * empty map, and a later duplicate id overwrites an earlier one.
     */
    private Map<Integer, Integer> extractActivityAndFactorInfo(List<ActivityPositionRelationDto> actWeightList) {
        Map<Integer, Integer> map = new HashMap<>();
        if (CollectionUtils.isNotEmpty(actWeightList)) {
            for (ActivityPositionRelationDto weight : actWeightList) {
                map.put(weight.getActivityId().intValue(), weight.getWeight());
            }
        }
        return map;
    }

    /**
     * Groups the copied relation rows by position id and keeps their query order within each
     * group.
     */
    public Map<String, List<ActivityPositionRelationDto>> getPositonActMap() {
        List<ActivityPositionRelationDto> actRelations = BeanUtil.copyList(activityPositionRelationMapper.selectPostionAct(), ActivityPositionRelationDto.class);

        Map<String, List<ActivityPositionRelationDto>> result = new HashMap<>();
        for (ActivityPositionRelationDto relation : actRelations) {
            String positionId = relation.getPositionId();

            List<ActivityPositionRelationDto> record = result.get(positionId);
            // Creates and registers the group on a position's first row, so every list in the
            // result is non-empty.
            if (CollectionUtils.isEmpty(record)) {
                record = new ArrayList<>();
                result.put(positionId, record);
            }
            record.add(relation);
        }
        return result;
    }
}
