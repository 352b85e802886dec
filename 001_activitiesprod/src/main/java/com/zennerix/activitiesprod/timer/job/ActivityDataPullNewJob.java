/*
 * Every ten minutes, recomputes how each ad position's 100 units of traffic are split across its
 * activities and stores each split in Redis. execute reads the position list from the cache and
 * loads the position-to-activity relations and the default fallback activities from the database.
 * For each position it asks ActivityService which activities are test and which are formal. Test
 * activities share their slice equally, while formal ones get a geometrically decaying share by
 * rank. Low-ranked formal activities with high UV are flagged as expired through
 * ActivityBackService, and the id-to-share map is written under a per-position key.
 */
package com.zennerix.activitiesprod.timer.job;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.activites.facade.model.ActivityPositionRelationDto;
import com.zennerix.activites.facade.model.WeightEntry;
import com.zennerix.activites.facade.service.ActivityBackService;
import com.zennerix.activites.facade.service.ActivityService;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.common.utils.BeanUtil;
import com.zennerix.activitiesprod.configure.ActivitiesConfiguration;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityPositionRelationMapper;
import com.zennerix.util.DateUtil;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.apache.curator.shaded.com.google.common.collect.Maps;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableConfigurationProperties(ActivitiesConfiguration.class)
public class ActivityDataPullNewJob {
    private final static Logger LOGGER = LoggerFactory.getLogger(ActivityDataPullNewJob.class);

    /**
     * Each position's traffic adds up to this total: test activities get TOTAL_FLOW * testFlowRate
     * and formal activities get the rest.
     */
    private final static double TOTAL_FLOW = 100.0;

    private final static double TEST_FLOW_RATE = 0.2;

    /**
     * Redis database index used both to read the position list and to write results; it is read
     * from config once, in the constructor.
     */
    private int activityDb;

    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Reference(version = "1.0.0")
    private ActivityService activityService;

    @Reference(version = "1.0.0")
    private ActivityBackService activityBackService;

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private ActivityPositionRelationMapper activityPositionRelationMapper;

    private ActivitiesConfiguration config;

    public ActivityDataPullNewJob(ActivitiesConfiguration config) {
        this.config = config;
        this.activityDb = this.config.getActivityDb();
    }

    /**
     * Runs at second zero of every tenth minute.
     */
    @Scheduled(cron = "0 0/10 * * * ?")
    /**
     * 1.从缓存中获取广告位列表（追加DEFAULT）
     * 2.从表中获取广告位与活动关系，按广告位分组；无关系的广告位使用兜底活动
     * 3.从表中获取默认活动，作为兜底活动（权重100）
     * 4.处理每个广告位：
     *   4.1 获取未达阈值的测试活动，按0.2流量平均分配给测试活动
     *       注：如果测试活动为0个则流量为0，如果全部为测试活动则流量为1
     *   4.2 剩余的正式活动排序后按系数依次衰减分配剩余流量，最后一个分配余量
     *   4.3 第5个之后UV超过阈值的正式活动标记为失效
     *   4.4 结果保存到缓存
     */
    public void execute() {
        LOGGER.warn(" Start ActivityDataPullNewJob--, {}", DateUtil.dateTo14String(new Date()));
        Long start = System.currentTimeMillis();
        try {
            // The test UV threshold must parse as an integer; a NumberFormatException here jumps
            // straight to the catch and skips every position for this run.
            int testUvThreshold = Integer.valueOf(config.getTestUvThreshold());
            String formalUvThreshold = config.getFormalUvThreshold();
            String defultRepeatClick = config.getDefultRepeatClick();
            // 1.从缓存中获取广告位
            List<String> positionList = getPositionList();
            // 2.从表中获取广告位与活动关系，按照广告位分组
            Map<String, List<ActivityPositionRelationDto>> positonActMap = getPositonActMap(positionList);
            // 3.从表中获取默认活动，供兜底使用
            List<ActivityPositionRelationDto> backActivityList = getBackActivityList();
            // The try wraps the whole loop, so an exception for one position stops all later
            // positions until the next run, while positions already handled keep their newly
            // written maps.
            for (String positionId : positionList) {
                Map<Long, Double> result = Maps.newHashMap();
                // A position with no relation rows falls back to the default activities, each
                // weighted 100.
                List<ActivityPositionRelationDto> activityList = positonActMap.getOrDefault(positionId, backActivityList);
                Map<Integer, Integer> actFactorMap = extractActivityAndFactorInfo(activityList);
                // Test entries are the activities whose UV on this position is still under
                // testUvThreshold, as decided by the remote service from the id-to-weight map.
                List<WeightEntry> testActList = activityService.getActivityWeightUnderThreshold(actFactorMap, positionId, testUvThreshold);

                // Worked cases: 2 test entries out of 5 activities give tests 20 and formal
                // activities 80; no test entries give formal activities all 100; if every activity
                // is a test, tests get 100 and the formal flow is 0.
                double testFlowRate = TEST_FLOW_RATE;
                if (0 == testActList.size()) {
                    testFlowRate = 0.0;
                } else if (activityList.size() == testActList.size()) {
                    testFlowRate = 1.0;
                }
                result.putAll(calTestActRate(testActList, TOTAL_FLOW * testFlowRate));
                // Removing the test ids from a copy of the factor map leaves the candidates sent
                // on as formal activities; actFactorMap itself is not changed.
                Map<Integer, Integer> formalActMap = filterFormalAct(actFactorMap, testActList);
                List<WeightEntry> formalActList = activityService.getPerClick(positionId, formalUvThreshold, defultRepeatClick, formalActMap);
                if (CollectionUtils.isNotEmpty(formalActList)) {
                    String before = JSONObject.toJSONString(formalActList);
                    // The leader before sorting and the JSON snapshots are kept only to log when
                    // sorting changed the first entry or the order.
                    WeightEntry entry = formalActList.get(0);
                    // Sorting uses WeightEntry's natural ordering. It must come before
                    // calFormalActRate, which gives earlier entries larger shares, and before
                    // filterExpiredAct, which judges entries by rank.
                    Collections.sort(formalActList);
                    String after = JSONObject.toJSONString(formalActList);
                    if (!formalActList.get(0).getActivityId().equals(entry.getActivityId())) {
                        LOGGER.info("排序前的：{},排序后的{}", JSONObject.toJSONString(entry.getActivityId()), JSONObject.toJSONString(formalActList.get(0).getActivityId()));
                    }
                    if (!before.equals(after)) {
                        LOGGER.info("排序前的：{},排序后的{}", before, after);
                    }
                    result.putAll(calFormalActRate(formalActList, TOTAL_FLOW * (1 - testFlowRate)));
                    List<Long> expiredAct = filterExpiredAct(formalActList);
                    if (CollectionUtils.isNotEmpty(expiredAct)) {
                        // The remote expiry call is made only when at least one id qualifies.
                        activityBackService.updateIsExpired(positionId, expiredAct);
                    }
                }
                // The map is written on every run, even when empty, replacing the stored split for
                // this position under a key built from its id.
                KeyGenerator actRandomKey = RedisKeyGenerator.Activity.getActRandomNew(positionId);
                this.updater.updateWithSelector(actRandomKey, result, activityDb);
            }
            LOGGER.info("ActivityDataPullNewJob finished in {} ms", System.currentTimeMillis() - start);
        } catch (Exception e) {
            LOGGER.error("EXCUTE ActivityDataPullNewJob ERROR", e);
        }
    }

    /**
     * 筛选出失效的活动id
     *
     * @param formalActList
     * @return List<Long>
     */
    private List<Long> filterExpiredAct(List<WeightEntry> formalActList) {
        // The removal threshold is parsed only when there are more than five formal entries, so a
        // non-numeric value fails only in that case.
        String formalUvRemove = config.getFormalUvRemove();
        List<Long> actIds = Lists.newArrayList();
        if (5 >= formalActList.size()) {
            return actIds;
        }
        int threshold = Integer.valueOf(formalUvRemove);
        // The top five ranks (indices 0 to 4) are never expired. From the sixth entry on, an entry
        // expires when its UV is strictly above the threshold: with a threshold of 1000, UV 1001
        // is flagged and UV 1000 is kept.
        for (int i = 5; i < formalActList.size(); i++) {
            WeightEntry weightEntry = formalActList.get(i);
            if (threshold < weightEntry.getUv()) {
                actIds.add(weightEntry.getActivityId().longValue());
            }
        }
        return actIds;
    }

    /**
     * 从所有的活动中过滤掉测试活动
     */
    private Map<Integer, Integer> filterFormalAct(Map<Integer, Integer> actFactorMap, List<WeightEntry> testActList) {
        Map<Integer, Integer> formalActMap = Maps.newHashMap();
        formalActMap.putAll(actFactorMap);
        testActList.forEach(e -> {
            // Ids are narrowed with intValue so they match the Integer keys of the factor map.
            formalActMap.remove(e.getActivityId().intValue());
        });
        return formalActMap;
    }

    /**
     * 计算正式活动流量密度
     *
     * @param formalActList
     * @param formalFlow
     * @return
     */
    private Map<Long, Double> calFormalActRate(List<WeightEntry> formalActList, double formalFlow) {
        // The formal factor is the fraction of the remaining traffic that each rank takes; it is
        // parsed on every call, before the early return.
        double formalFlowRate = Double.valueOf(config.getFormalFactor());
        Map<Long, Double> formalMap = new HashMap<>();
        // An empty list, or zero flow (the all-test case), yields an empty map.
        if (CollectionUtils.isEmpty(formalActList) || 0.0 == formalFlow) {
            return formalMap;
        }
        double total = 0;
        // Doubles go through their decimal string form, so BigDecimal arithmetic starts from the
        // printed value rather than its binary approximation.
        BigDecimal rateBD = new BigDecimal(Double.toString(formalFlowRate));
        BigDecimal flowBD = new BigDecimal(Double.toString(formalFlow));
        BigDecimal bd1 = new BigDecimal(Double.toString(1.0));
        // flow is the decay ratio 1 - factor; the entry at index i receives formalFlow * factor *
        // (1 - factor)^i.
        double flow = bd1.subtract(rateBD).doubleValue();
        // With formalFlow 80 and a factor of 0.5: index 0 gets 40, index 1 gets 20, and the last
        // entry at index 2 gets 80 - 60 = 20, so the shares sum to formalFlow. A single entry gets
        // all 80.
        for (int i = 0; i < formalActList.size(); i++) {
            WeightEntry entry = formalActList.get(i);
            //兜底:如果是最后一个，则分配剩余流量（也要排除分配的总内部值没有正好等于100的可能）
            if (i == formalActList.size() - 1) {
                formalMap.put((long) entry.getActivityId().intValue(), flowBD.subtract(new BigDecimal(Double.toString(total))).doubleValue());
            } else {
                double rate = flowBD.multiply(rateBD).multiply(new BigDecimal(Math.pow(flow, i))).doubleValue();
                formalMap.put((long) entry.getActivityId().intValue(), rate);
                total += rate;
            }
        }
        return formalMap;
    }

    /**
     * 计算测试活动流量密度
     *
     * @param testActList
     * @param testFlow
     * @return
     */
    private Map<Long, Double> calTestActRate(List<WeightEntry> testActList, double testFlow) {
        Map<Long, Double> testMap = new HashMap<>();
        if (CollectionUtils.isEmpty(testActList) || 0.0 == testFlow) {
            return testMap;
        }
        int size = testActList.size();
        // Equal split: 3 test entries with testFlow 20 get 6.666... each, and unlike the formal
        // split there is no remainder adjustment.
        double perRate = testFlow / size;
        testActList.forEach(e -> {
            testMap.put((long) e.getActivityId().intValue(), perRate);
        });
        return testMap;
    }

    /**
     * 获取广告位id
     *
     * @return
     */
    private List<String> getPositionList() {
        KeyGenerator tmpPostion6H = RedisKeyGenerator.Activity.getTmpPostion6H();
        // The cached value is a comma-separated list of position ids, read from the configured
        // Redis database.
        String positionStr = fetcher.fetchWithSelector(tmpPostion6H, String.class, activityDb);
        // DEFAULT is always appended, so the fallback position is processed on every run: "A,B"
        // becomes [A, B, DEFAULT], and a blank or missing value becomes [DEFAULT]. If the cache
        // already holds DEFAULT, it appears twice and is processed twice.
        if (StringUtils.isBlank(positionStr)) {
            positionStr = "DEFAULT";
        } else {
            positionStr = positionStr + "," + "DEFAULT";
        }
        // StringUtils.split drops empty tokens, so "A,,B" yields only A and B; the list from
        // Arrays.asList has a fixed size.
        return Arrays.asList(StringUtils.split(positionStr, SPLIT_CHAR));
    }

    /**
     * 转化成map<k:活动id，v:权重>
     *
     * @param actWeightList
     * @return
     */
    private Map<Integer, Integer> extractActivityAndFactorInfo(List<ActivityPositionRelationDto> actWeightList) {
        Map<Integer, Integer> map = new HashMap<>();
        if (CollectionUtils.isNotEmpty(actWeightList)) {
            for (ActivityPositionRelationDto weight : actWeightList) {
                // If an activity id repeats, the weight from its last row wins.
                map.put(weight.getActivityId().intValue(), weight.getWeight());
            }
        }
        return map;
    }

    private static final String SPLIT_CHAR = ",";

    /**
     * 获取广告位关系表数据，按广告位分组
     *
     * @param positionList
     */
    private Map<String, List<ActivityPositionRelationDto>> getPositonActMap(List<String> positionList) {
        // One query covers all positions. Rows are grouped by positionId, keeping query order
        // within each group, and a position with no rows gets no entry, so execute falls back to
        // the defaults for it.
        List<ActivityPositionRelationDto> actRelations = BeanUtil.copyList(activityPositionRelationMapper.selectPostionAct(positionList), ActivityPositionRelationDto.class);
        Map<String, List<ActivityPositionRelationDto>> result = new HashMap<>();
        for (ActivityPositionRelationDto relation : actRelations) {
            String positionId = relation.getPositionId();
            List<ActivityPositionRelationDto> record = result.get(positionId);
            if (CollectionUtils.isEmpty(record)) {
                record = new ArrayList<>();
                result.put(positionId, record);
            }
            record.add(relation);
        }
        return result;
    }

    /**
     * 兜底使用默认活动
     *
     * @return
     */
    private List<ActivityPositionRelationDto> getBackActivityList() {
        List<ActivityPositionRelationDto> backActivities = Lists.newArrayList();
        List<Long> defaultActIds = activityMapper.selectDefaultAct();
        defaultActIds.forEach(e -> {
            ActivityPositionRelationDto dto = new ActivityPositionRelationDto();
            dto.setActivityId(e);
            // Every fallback activity gets the same weight of 100, since no relation row exists to
            // supply one.
            dto.setWeight(100);
            backActivities.add(dto);
        });
        return backActivities;
    }
}
