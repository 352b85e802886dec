/*
 * Integration tests that run the activity, user, popup, redirect, ad-material and config services
 * in a live Spring context against real Redis and JDBC. Each test seeds Redis directly, through
 * the Updater bean or raw Jedis calls, and then asserts what the services return or write. Before
 * each test, setup empties three Redis databases, resets the spied ticket counter and stores three
 * basic activities, so every test starts from the same data. The get and redis helpers borrow a
 * pooled connection, select a database and run one command.
 */
package com.zennerix.activitiesprod.service;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.argThat;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.alibaba.fastjson.JSON;
import com.zennerix.activites.PopupService;
import com.zennerix.activites.facade.model.ActivityConfigDto;
import com.zennerix.activites.facade.model.ActivityMsgVo;
import com.zennerix.activites.facade.model.ActivityRedirectDto;
import com.zennerix.activites.facade.model.ActivityRequest;
import com.zennerix.activites.facade.model.AdMaterialApiVo;
import com.zennerix.activites.facade.model.InfoActivity;
import com.zennerix.activites.facade.model.WeightEntry;
import com.zennerix.activites.facade.service.ActivityBaseService;
import com.zennerix.activites.facade.service.ActivityConfigService;
import com.zennerix.activites.facade.service.ActivityRedirectService;
import com.zennerix.activites.facade.service.ActivityService;
import com.zennerix.activites.facade.service.AdMaterialApiService;
import com.zennerix.activites.facade.service.UserService;
import com.zennerix.activities.integration.adscounter.TicketCounterIntegration;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator.Activity;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator.Popup;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.utils.DateHelper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The services that answer from Redis, on the real beans.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = {"dubbo.registry.address=N/A", "dubbo.protocol.port=20990"})
public class CacheServicesTest {

    // Redis database index that activity keys are seeded into and read from; popup keys use
    // Popup.selector and ad-material keys use database 0 instead.
    private static final int DB = 1;

    @Autowired
    private ActivityService activityService;
    @Autowired
    private UserService userService;
    @Autowired
    private ActivityBaseService activityBaseService;
    @Autowired
    private PopupService popupService;
    @Autowired
    private ActivityRedirectService activityRedirectService;
    @Autowired
    private AdMaterialApiService adMaterialApiService;
    @Autowired
    private ActivityConfigService activityConfigService;
    // A spy rather than a mock, so the real counting still runs while tests verify how often
    // sendCountInfo is called; it is reset in clean so those counts start at zero.
    @SpyBean
    private TicketCounterIntegration ticketCounterIntegration;
    @Autowired
    private Updater updater;
    @Autowired
    private JedisPool jedisPool;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Before
    public void clean() {
        // Flushes database 0 (ad-material keys), DB (activities) and the popup database, so
        // leftovers from an earlier test cannot satisfy an assertion.
        for (int db : new int[]{0, DB, Popup.selector}) {
            redis(db, Jedis::flushDB);
        }
        reset(ticketCounterIntegration);
        // Seeds activities 1 to 3 with names act1 to act3 and matching URLs; later assertions rely
        // on them, such as getActMsg("1") giving act1 and the redirect URL ending in act2.
        for (long id = 1; id <= 3; id++) {
            InfoActivity activity = new InfoActivity();
            activity.setActivityid(id);
            activity.setActivityname("act" + id);
            activity.setActivityurl("http://buyimg.adcompany.example/act" + id);
            updater.updateWithSelector(Activity.getActBasicMsg(id), activity, DB);
        }
    }

    @Test
    public void getActivitySkipsTheUsersActivitiesOfTheDayAndFallsBackToDefault() {
        // app-x weights activities 1 and 2 equally, while the DEFAULT entry holds only activity 3,
        // the fallback for app keys with no weights of their own.
        updater.updateWithSelector(Activity.getActRandomNew("app-x"), ImmutableMap.of(1L, 50.0, 2L, 50.0), DB);
        updater.updateWithSelector(Activity.getActRandomNew("DEFAULT"), ImmutableMap.of(3L, 1.0), DB);
        // Marking activity 1 as already seen by u1 leaves 2 as the only candidate, so the 50/50
        // draw becomes deterministic.
        userService.saveUserActRecord("u1", Sets.newHashSet(1L));

        assertEquals(Long.valueOf(2), activityService.getActivity("u1", "app-x").getActivityid());
        // After the draw, u1's record is expected to read back as an empty set.
        assertEquals(Sets.newHashSet(), userService.getUserActRecord("u1"));
        // No weight map is stored for "no-weights", so u2 is expected to get activity 3 from
        // DEFAULT.
        assertEquals(Long.valueOf(3), activityService.getActivity("u2", "no-weights").getActivityid());
        assertEquals("act1", activityService.getActMsg("1").getActivityname());
        assertEquals(ImmutableMap.of(3L, 1.0), activityService.getBizActMsg("DEFAULT"));
    }

    @Test
    public void perClickWeightsFrom2hThen24hThenAllCountersAndTestActivitiesUnderThreshold() {
        // Two-hour counter for activity 1 at position p: 600 clicks over 300 UV gives a
        // repeat-click value of 2.0.
        redis(DB, j -> j.hset(Activity.getCountAct2H(1).generateKey(), "p", "{\"uv\":300,\"clicks\":600}"));
        // Activity 2 has no two-hour entry, so its 24-hour counter is used: 150 clicks / 150 UV =
        // 1.0.
        redis(DB, j -> j.hset(Activity.getCountAct24H(2).generateKey(), "p", "{\"uv\":150,\"clicks\":150}"));
        // Puts 150 distinct uids into activity 1's all-time UV HyperLogLog at p, above the
        // threshold of 100 used below.
        for (int i = 0; i < 150; i++) {
            String uid = "uid" + i;
            redis(DB, j -> j.pfadd(Activity.getCountActAllUv(1, "p").generateKey(), uid));
        }
        // Activity 3 has no counter and takes the default 0.5; entries are expected as 1, 2, 3
        // with values 2.0, 1.0, 0.5, not in the input order 3, 2, 1.
        List<WeightEntry> entries = activityService.getPerClick("p", "100", "0.5", ImmutableMap.of(3, 1, 2, 1, 1, 1));
        assertEquals(Arrays.asList(1, 2, 3), ids(entries));
        assertEquals(Arrays.asList(2.0, 1.0, 0.5), entries.stream().map(WeightEntry::getRepeatClicks).collect(Collectors.toList()));

        // With threshold 100, only activity 1 has an all-time UV count (about 150) over it, and
        // only 2 and 3 are expected back; sorting keeps the check independent of the returned
        // order.
        assertEquals(Arrays.asList(2, 3), ids(activityService.getActivityWeightUnderThreshold(ImmutableMap.of(1, 1, 2, 1, 3, 1), "p", 100)).stream().sorted().collect(Collectors.toList()));

        // The two-argument getPerClick takes its thresholds and default repeat click from
        // activity_config, so the table is refilled with the same 100 and 0.5 used above.
        jdbcTemplate.update("DELETE FROM activity_config");
        for (String[] prop : new String[][]{{"test_activity_uv_threshold", "100"}, {"deffault_repeat_click", "0.5"}, {"formal_activity_uv_threshold", "100"}}) {
            ActivityConfigDto dto = new ActivityConfigDto();
            dto.setPropKey(prop[0]);
            dto.setPropValue(prop[1]);
            activityConfigService.addProp(dto);
        }
        // With the Redis counters unchanged, activity 1 is still expected first and all three are
        // kept.
        List<WeightEntry> all = activityService.getPerClick("p", ImmutableMap.of(1, 1, 2, 1, 3, 1));
        assertEquals(Integer.valueOf(1), all.get(0).getActivityId());
        assertEquals(3, all.size());
    }

    @Test
    public void baseServiceCountsJoinsAndRemainingTimes() {
        // Activity 5 allows 3 award times; it is stored in the basic-info hash under "5" and as a
        // basic message, with one award named cup.
        InfoActivity activity = new InfoActivity();
        activity.setActivityname("dice");
        activity.setAwardtimes(3);
        ActivityMsgVo msg = new ActivityMsgVo();
        msg.setActivity(activity);
        updater.hupdateWithSelector(Activity.getActBasicInfo(), "5", msg, DB);
        updater.updateWithSelector(Activity.getActBasicMsg(5L), activity, DB);
        updater.updateWithSelector(Activity.getActivityAwardMsg(5L), JSON.parseArray("[{\"awardName\":\"cup\",\"awardImg\":\"cup.png\"}]"), DB);

        ActivityRequest request = new ActivityRequest();
        request.setUid("u");
        request.setActivityid("5");
        request.setAppkey("app");
        request.setBusiness("money-entrance");
        request.setSpm("spm1");
        // Here "app" plus "money-entrance" is expected to give position app-entrance, and u is
        // added to that day's HyperLogLog for activity 5 at that position.
        ActivityRequest checked = activityBaseService.checkRequest(request);
        assertEquals("app-entrance", checked.getPosition());
        assertEquals(Long.valueOf(1), get(DB, j -> j.pfcount("AD:COUNTER:ACTIVITY:MID:5:app-entrance:" + DateHelper.getDate())));

        // After one join out of 3 award times, join and getTime both report 2, and get shows that
        // 2 along with the award list.
        assertEquals(2, activityBaseService.join(checked));
        assertEquals(2, activityBaseService.getTime(checked));
        ActivityMsgVo shown = activityBaseService.get(checked);
        assertEquals("cup", shown.getAward().get(0).getAwardname());
        assertEquals(Integer.valueOf(2), shown.getAwardtimes());
        // Activity 6 has no stored data here, and getTime is expected to report 8 for it.
        assertEquals(8, activityBaseService.getTime(new ActivityRequest("u", "6", "app-entrance")));

        // Position config is a set in the popup database, keyed by ad position.
        redis(Popup.selector, j -> j.sadd("ADSMANAGER_AD_POSITION_CONFIG_app-entrance", "a", "b"));
        assertEquals(Sets.newHashSet("a", "b"), activityBaseService.getConfig("app-entrance"));
    }

    @Test
    public void popupByHighestCtrRandomFallbackAndStayMarker() {
        // Popups 5 and 7 get SO entries; 6 has none.
        so("5");
        so("7");
        // 5 has the higher push CTR (0.95 over 0.9) and an SO entry, so the type 1 lookup returns
        // it.
        redis(Popup.selector, j -> j.zadd("AD:ACTIVITY:POPUP:CTR:PUSH:pos", ImmutableMap.of("5", 0.95, "6", 0.9)));
        assertEquals("js5", popupService.getPopupByPosition("pos", 1).getJsUrl());

        // "gone" now scores highest but has no SO entry; the expected result is a member of the
        // PUSH type set, 7, not 5, and "gone" is expected to be removed from the CTR set.
        redis(Popup.selector, j -> j.zadd("AD:ACTIVITY:POPUP:CTR:PUSH:pos", 0.99, "gone"));
        redis(Popup.selector, j -> j.sadd("AD:ACTIVITY:POPUP:TYPE:PUSH", "7"));
        assertEquals("7", popupService.getPopupByPosition("pos", 1).getTableId());
        assertNull(get(Popup.selector, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:pos", "gone")));

        // A top-scoring "-1" member in the STAY set makes the type 2 lookup for pos return null.
        redis(Popup.selector, j -> j.zadd("AD:ACTIVITY:POPUP:CTR:STAY:pos", 99, "-1"));
        assertNull(popupService.getPopupByPosition("pos", 2));

        so("8");
        so("9");
        // Activity 100 relates to popups 8 and 9, and only 9 has a ticket CTR score at pos, so js9
        // is expected.
        updater.hupdateWithSelector(Popup.getActivityIdPopupRelationAll(), "100", Arrays.asList("8", "9"), Popup.selector);
        redis(Popup.selector, j -> j.zadd("AD:ACTIVITY:POPUP:CTR:TICKET:pos", 0.95, "9"));
        assertEquals("js9", popupService.getTicketPopupByPostionAndActivityId("pos", 100L, 0).getJsUrl());

        // A plain string under the ticket CTR key makes sorted-set reads fail; null is expected,
        // and the unchanged active-connection count shows the connection went back to the pool
        // despite the error.
        redis(Popup.selector, j -> j.set("AD:ACTIVITY:POPUP:CTR:TICKET:text", "x"));
        int active = jedisPool.getNumActive();
        assertNull(popupService.getTicketPopupByPostionAndActivityId("text", 100L, 0));
        assertEquals(active, jedisPool.getNumActive());
    }

    @Test
    public void redirectUrlsFromTheActivityWithCountMessages() {
        // Only activity 2 is weighted for app-x; business and entrance join as money-x, followed
        // by appkey, uid, activityid and spm.
        updater.updateWithSelector(Activity.getActRandomNew("app-x"), ImmutableMap.of(2L, 1.0), DB);
        ActivityRedirectDto dto = new ActivityRedirectDto();
        dto.setBusiness("money");
        dto.setAppKey("app");
        dto.setAppEntrance("x");
        dto.setUid("u");
        dto.setSpm("s");
        assertEquals("http://m.landing.example/act2?business=money-x&appkey=app&uid=u&activityid=2&spm=s",
                activityRedirectService.getActivityUrl(dto));
        verify(ticketCounterIntegration, times(1)).sendCountInfo(argThat(hasProperty("activityid", is(2L))));

        ActivityRedirectDto js = new ActivityRedirectDto();
        js.setBusiness("other");
        js.setActivityid("1");
        assertThat(activityRedirectService.getActivityJsUrl(js), containsString("act1?business=other"));
        // times(3) includes the earlier call, so the JS URL request for activity 1 is expected to
        // send two count messages.
        verify(ticketCounterIntegration, times(3)).sendCountInfo(any());

        // An empty app key is expected to yield no URL.
        dto.setAppKey("");
        assertNull(activityRedirectService.getActivityUrl(dto));
    }

    @Test
    public void adMaterialFromOldRedisWithCounters() throws Exception {
        redis(0, j -> j.set("adapi:adPositionApiMaterial:app-e", "{\"adPositionMaterialId\":11,\"mediaAdPositionId\":21,\"title\":\"t\"}"));
        HashMap<String, String> params = new HashMap<>(ImmutableMap.of("adPositionId", "app-e"));
        AdMaterialApiVo vo = adMaterialApiService.getAdMaterial(params);
        assertThat(vo.getRedirectUrl(), containsString("mediaAdPositionId=21"));
        // The returned material hides its material id but keeps media position 21 in its redirect
        // URL.
        assertNull(vo.getAdPositionMaterialId());
        assertEquals("t", adMaterialApiService.getAdMaterial("app-e").getTitle());
        // After both getAdMaterial calls, the total exposure counter for material 11 reads 1.
        assertEquals("1", get(0, j -> j.get("adapi:adPositionMaterialTotalExposure:app-e:adPositionMaterialId:11")));

        assertThat(adMaterialApiService.redirectAdUrl(params), startsWith("http://m.adsite.example?"));
        assertEquals("1", get(0, j -> j.get("adapi:mediaAdPositionClick:" + DateHelper.getDate() + ":mediaAdPositionId:21")));
        assertTrue(adMaterialApiService.click("app-e", 21L, 11L));
        assertTrue(adMaterialApiService.exposure("app-e", 21L, 11L));
        // Total clicks reach 2: one from redirectAdUrl and one from click.
        assertEquals("2", get(0, j -> j.get("adapi:adPositionMaterialTotalClick:app-e:adPositionMaterialId:11")));
        // increment returns the new value: 1 from getAdMaterial, 1 from exposure, and this call
        // makes 3.
        assertEquals(3, adMaterialApiService.increment("adapi:adPositionMaterialTotalExposure:app-e:adPositionMaterialId:11"));
        assertNull(adMaterialApiService.getAdMaterial("app-none"));
        assertFalse(activityService.subAwardAmount(999L, 999L));
    }

    // Stores a popup SO whose JS URL is "js" plus the table id, e.g. 5 gives js5.
    private void so(String tableId) {
        redis(Popup.selector, j -> j.hset("AD:ACTIVITY:POPUP:SO", tableId, "{\"tableId\":\"" + tableId + "\",\"jsUrl\":\"js" + tableId + "\"}"));
    }

    private static List<Integer> ids(List<WeightEntry> entries) {
        return entries.stream().map(WeightEntry::getActivityId).collect(Collectors.toList());
    }

    // try-with-resources returns the connection to the pool even when read throws.
    private <T> T get(int db, Function<Jedis, T> read) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.select(db);
            return read.apply(jedis);
        }
    }

    // Routes a write through get and drops its reply, so Jedis calls with any return type fit.
    private void redis(int db, Function<Jedis, Object> write) {
        get(db, write);
    }
}
