/*
 * Integration tests for the timer's jobs, run against live services. Once per class, a MongoServer
 * starts on 27117, a DataparkServer on 18190 and a child JVM running the provider jar with Dubbo
 * on 20992. The jobs are then driven through HTTP endpoints, direct execute() calls or Quartz
 * triggers. Each test seeds SQL tables, Redis databases 1 and 3 and the countAwradmsgDetail2
 * collection, then checks Redis keys and table rows. Work that may finish after the call returns
 * is checked with await, which polls until a read gives a non-null value.
 */
package com.zennerix.activitiesprod.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator.Activity;
import com.zennerix.activitiesprod.timer.job.ActivityDataPullNewJob;
import com.zennerix.activitiesprod.timer.job.OldActivityDataMoveJob;
import com.zennerix.activitiesprod.timer.job.PopupJob;
import com.zennerix.activitiesprod.timer.quartz.SchedulerService;
import com.zennerix.stubs.DataparkServer;
import com.zennerix.stubs.MongoStandIn;
import com.mongodb.BasicDBObject;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The timer's jobs on MariaDB, Redis, the Mongo and datapark stand-ins, and a 003 provider started from its jar.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = {"spring.data.mongodb.uri=mongodb://127.0.0.1:27117/activities", "datapark.url=http://127.0.0.1:18190",
        "dubbo.registry.address=N/A", "activities.mq.popup.cache-push=timer-test-topic", "activities.config.formal-uv-remove=120"})
@AutoConfigureMockMvc
public class TimerJobsTest {

    // One hour in milliseconds; event click times and popup creation times are set this far back
    // from now.
    private static final long HOUR = 3600 * 1000L;
    // Direct Dubbo URL of the child provider; its port must match --dubbo.protocol.port in
    // startServers and the socket probe there.
    private static final String PROVIDER = "dubbo://127.0.0.1:20992";

    // Static because they are started in @BeforeClass and stopped in @AfterClass, outside any test
    // instance.
    private static MongoServer mongo;
    private static DataparkServer datapark;
    private static Process service;

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JedisPool jedisPool;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private ActivityDataPullNewJob activityDataPullNewJob;
    @Autowired
    private PopupJob popupJob;
    @Autowired
    private Scheduler scheduler;
    @Autowired
    private SchedulerService schedulerService;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 27117 must match spring.data.mongodb.uri in the test properties and the URI given
        // to DataparkServer, so the app and DataparkServer read the same events.
        mongo = MongoStandIn.start(27117);
        datapark = new DataparkServer(18190, "mongodb://127.0.0.1:27117/activities");
        // Starts the provider jar in a child JVM with the current JDK, opening java.lang to
        // reflection from classpath code. The jar path is relative to the working directory, so
        // the jar must already be built. All output goes to target/003-provider.log.
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "-jar", "../003_activitiesprod/target/activitiesprod-service-1.0.0-SNAPSHOT.jar",
                "--dubbo.registry.address=N/A", "--dubbo.protocol.port=20992")
                .redirectErrorStream(true).redirectOutput(new File("target/003-provider.log")).start();
        // Dubbo treats a system property named after a service interface as a direct URL for it.
        // References to these two services therefore skip the registry, which is set to N/A, and
        // go to the child process. They are set here, before the Spring context is created for the
        // first test.
        System.setProperty("com.zennerix.activites.facade.service.ActivityService", PROVIDER);
        System.setProperty("com.zennerix.activites.facade.service.ActivityBackService", PROVIDER);
        // Probes the provider port up to 120 times, 500 ms apart, which gives it about 60 seconds
        // to start. The first connection that succeeds returns, and try-with-resources closes the
        // probe socket at once.
        for (int i = 0; i < 120; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 20992)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(500);
            }
        }
        throw new IllegalStateException("003 provider did not start, see target/003-provider.log");
    }

    @AfterClass
    public static void stopServers() {
        // Process.destroy asks the child JVM to terminate but does not wait for it to exit.
        service.destroy();
        datapark.stop();
        mongo.shutdownNow();
    }

    @Before
    public void clean() {
        // Empties every table the jobs read or write, so rows from earlier tests cannot affect
        // COUNT(*) and MAX(id) results.
        for (String table : new String[]{"activity", "activity_style", "activity_award", "activity_award_relation", "activity_position_relation",
                "position_config", "ad_popup", "ad_popup_position", "ad_popup_clickrate", "info_activity", "info_award",
                "info_activity_award", "info_activity_position"}) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
        // Databases 1 and 3 hold the activity and popup keys. Db 0 is shared, so only the test
        // queue list is deleted there, not the whole database.
        redis(1, Jedis::flushDB);
        redis(3, Jedis::flushDB);
        redis(0, j -> j.del("MQ:timer-test-topic"));
        // Drops the event collection filled by events(), so each test aggregates only its own
        // events.
        mongoTemplate.dropCollection("countAwradmsgDetail2");
    }

    // Expected CTRs are modeltype-7 events over modeltype-6 events. Popup 5 in scene 1 gets 50 /
    // 250 = 0.2 on the PUSH zset, and popup 9 in scene 0 gets 25 / 250 = 0.1 on the TICKET zset.
    // Popup 10 has 10 modeltype-6 events and none of modeltype 7, and is expected to get the 0.9
    // fallback.
    @Test
    public void popupCtrFromMongoEventsWithRedisAndDefaultFallbacks() throws Exception {
        events("app", "x", "1", "5", 6, 250, HOUR);
        events("app", "x", "1", "5", 7, 50, HOUR);
        events("app", "x", "0", "9", 6, 250, HOUR);
        events("app", "x", "0", "9", 7, 25, HOUR);
        events("app", "x", "0", "10", 6, 10, HOUR);
        // Both popups get popupType 1 in SO, and RELATION places popup 5 under app-x and popup 6
        // under app-y. Popup 6 has no Mongo events, only the Redis counts 30 and 300, so its
        // expected CTR is 30 / 300 = 0.1.
        redis(3, j -> j.hset("AD:ACTIVITY:POPUP:SO", "5", "{\"popupType\":1}"));
        redis(3, j -> j.hset("AD:ACTIVITY:POPUP:SO", "6", "{\"popupType\":1}"));
        redis(3, j -> j.hset("AD:ACTIVITY:POPUP:RELATION", "5", "[\"app-x\"]"));
        redis(3, j -> j.hset("AD:ACTIVITY:POPUP:RELATION", "6", "[\"app-y\"]"));
        redis(3, j -> j.hset("AD:ACTIVITY:POPUP:VIEW:PUSH:app-y", "6", "300"));
        redis(3, j -> j.hset("AD:ACTIVITY:POPUP:CLICK:PUSH:app-y", "6", "30"));

        // Each score is polled with await, since the test allows the update to finish after the
        // HTTP response.
        mvc.perform(get("/activiesprod/popup/update")).andExpect(status().isOk());
        assertEquals(0.2, await(() -> read(3, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-x", "5"))), 0.0001);
        assertEquals(0.1, await(() -> read(3, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-y", "6"))), 0.0001);
        assertEquals(0.1, await(() -> read(3, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:TICKET:app-x", "9"))), 0.0001);
        assertEquals(0.9, await(() -> read(3, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:TICKET:app-x", "10"))), 0.0001);
    }

    @Test
    public void activityTypeRelationsFirstBuildThenChanges() throws Exception {
        long a1 = activity("dice", 1);
        long a2 = activity("dice", 1);
        redis(3, j -> j.hset("AD:ACTIVITY:TYPE:POPUP:RELATION", "dice", "[\"6\"]"));
        mvc.perform(get("/activiesprod/popup/updateActivityRelation")).andExpect(status().isOk());
        assertEquals("[\"6\"]", read(3, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", String.valueOf(a2))));
        assertEquals("\"dice\"", read(3, j -> j.hget("AD:ACTIVITY:ID:TYPE:RELATION", String.valueOf(a1))));

        // Closing a1 and adding a3 before the manual rebuild checks both directions. a3 gains the
        // popup list, a1 loses it, and the type's id list holds only a2 and a3, in that order.
        jdbcTemplate.update("UPDATE activity SET activity_state = 0 WHERE id = ?", a1);
        long a3 = activity("dice", 1);
        mvc.perform(get("/manual/cacheAllActivityTypeRelation")).andExpect(status().isOk());
        assertEquals("[\"6\"]", read(3, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", String.valueOf(a3))));
        assertFalse(read(3, j -> j.hexists("AD:ACTIVITY:POPUP:RELATION:ALL", String.valueOf(a1))));
        assertEquals(JSON.toJSONString(new String[]{String.valueOf(a2), String.valueOf(a3)}),
                read(3, j -> j.hget("AD:ACTIVITY:TYPE:ACTIVITY:ID:RELATION", "dice")));
    }

    @Test
    public void popupClickRateSavedThenUpdatedFromDatapark() throws Exception {
        // 78 has no creation time: it counts from the default start day
        jdbcTemplate.update("INSERT INTO ad_popup (id, popup_type, create_time) VALUES (77, 1, ?), (78, 1, NULL)", new Date(System.currentTimeMillis() - 72 * HOUR));
        // Each popup gets 4 + 2 = 6 modeltype-6 events and 1 + 1 = 2 modeltype-7 events, one batch
        // a day old and one a minute old, so the expected rate is 2 / 6. Popup 77 was created 72
        // hours ago, before all of these events.
        for (String popup : new String[]{"77", "78"}) {
            events("app", "x", "1", popup, 6, 4, 24 * HOUR);
            events("app", "x", "1", popup, 7, 1, 24 * HOUR);
            events("app", "x", "1", popup, 6, 2, 60 * 1000L);
            events("app", "x", "1", popup, 7, 1, 60 * 1000L);
        }
        // Running the update twice checks that the second run changes the same two rows. The rate
        // stays 2 / 6, and the table still holds exactly 2 rows.
        for (int run = 0; run < 2; run++) {
            mvc.perform(get("/activiesprod/popup/updatePopupClickRate")).andExpect(status().isOk());
            for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT * FROM ad_popup_clickrate WHERE id IN (77, 78)")) {
                assertEquals(2.0 / 6, (Double) row.get("clickrate"), 0.0001);
            }
            assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ad_popup_clickrate", Integer.class));
        }
    }

    @Test
    public void trafficSharesPerPositionAndExpiryOfFormalActivities() {
        // Seeds the position list the job is expected to cover: only app-x.
        redis(1, j -> j.set("AD:TEMP:POSITIONS:6H", "app-x"));
        long test = activity("dice", 1);
        relation(test, "app-x");
        // Seven more activities on app-x each get 150 distinct users in their UV HyperLogLog.
        // formal-uv-remove is 120 in the test properties, and the test expects only 2 of the 8
        // relations to stay unexpired.
        long[] formal = new long[7];
        for (int i = 0; i < formal.length; i++) {
            formal[i] = activity("dice", 1);
            relation(formal[i], "app-x");
            uv(formal[i], "app-x", 150);
        }
        // Flags the first activity as default after its relation exists. The test expects it to
        // get a share of 20 at app-x and 100 under the DEFAULT key.
        jdbcTemplate.update("UPDATE activity SET is_default = 1 WHERE id = ?", test);

        activityDataPullNewJob.execute();
        // The shares of all 8 activities must add up to 100, with 20 for the default and 24 as the
        // largest share.
        JSONObject shares = JSON.parseObject(read(1, j -> j.get("AD:ACTIVITY:RANDOM:NEW:app-x")));
        assertEquals(8, shares.size());
        assertEquals(20.0, shares.getDoubleValue(String.valueOf(test)), 0.0001);
        assertEquals(100.0, shares.values().stream().mapToDouble(v -> ((Number) v).doubleValue()).sum(), 0.0001);
        assertEquals(24.0, shares.values().stream().mapToDouble(v -> ((Number) v).doubleValue()).max().getAsDouble(), 0.0001);
        assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM activity_position_relation WHERE is_expired = 0", Integer.class));
        assertEquals(100.0, JSON.parseObject(read(1, j -> j.get("AD:ACTIVITY:RANDOM:NEW:DEFAULT"))).getDoubleValue(String.valueOf(test)), 0.0001);
    }

    @Test
    public void olderWeightsByQuartzJob() throws Exception {
        redis(1, j -> j.set("AD:TEMP:POSITIONS:6H", "app-x"));
        long act = activity("dice", 1);
        relation(act, "app-x");
        long fallback = activity("dice", 1);
        jdbcTemplate.update("UPDATE activity SET is_default = 1 WHERE id = ?", fallback);
        // Runs the Quartz job by its key instead of waiting for its schedule. triggerJob returns
        // before the job runs, so the weights are polled.
        scheduler.triggerJob(JobKey.jobKey("activityDataJob", "activityDataJobGroup"));
        // The expected weights are the products 200 * 100 * 100 for the positioned activity and
        // 200 * 100 * 200 for the default one, exactly as written.
        assertEquals(Integer.valueOf(200 * 100 * 100), await(() -> {
            String weights = read(1, j -> j.get("AD:ACTIVITY:RANDOM:MSG:app-x"));
            return weights == null ? null : JSON.parseObject(weights).getInteger(String.valueOf(act));
        }));
        assertEquals(Integer.valueOf(200 * 100 * 200), await(() -> {
            String weights = read(1, j -> j.get("AD:ACTIVITY:RANDOM:MSG:DEFAULT"));
            return weights == null ? null : JSON.parseObject(weights).getInteger(String.valueOf(fallback));
        }));
    }

    @Test
    public void oldDataMovedOnceThenTheJobRemovesItself() throws Exception {
        // Seeds the old source tables: activity 501 with attr color~red,size and banner b.png,
        // award 601, and two identical position rows for 501 at app-x.
        jdbcTemplate.update("INSERT INTO info_activity (activityid, activityname, activitytype, activitystate, activityurl, activityattr, indexbanner)"
                + " VALUES (501, 'old', 'attrbox', 1, 'http://old/501', 'color~red,size', 'b.png')");
        jdbcTemplate.update("INSERT INTO info_award VALUES (601, 'cup', 'cup.png')");
        jdbcTemplate.update("INSERT INTO info_activity_award VALUES (1, 501, 601, 3)");
        jdbcTemplate.update("INSERT INTO info_activity_position (id, activityid, positionid, weight) VALUES (1, 501, 'app-x', 100), (2, 501, 'app-x', 100)");
        // Reschedules the job with a cron that will not fire during the run, so the manual trigger
        // is its only execution. The await ends once checkExists returns false, meaning the job
        // has removed itself from the scheduler.
        schedulerService.updateJobCron("oldActivityDataJob", "oldActivityDataJobGroup", "oldActivityDataJob", "oldActivityDataJobGroup",
                OldActivityDataMoveJob.class, "0 0 0 1 1 ? 2099");
        scheduler.triggerJob(JobKey.jobKey("oldActivityDataJob", "oldActivityDataJobGroup"));
        await(() -> scheduler.checkExists(JobKey.jobKey("oldActivityDataJob", "oldActivityDataJobGroup")) ? null : true);

        // The attr string becomes JSON: color~red gives color red, size with no value gives an
        // empty string, and indexbanner is added as banner. The two duplicate position rows become
        // one row.
        assertEquals("{\"color\":\"red\",\"size\":\"\",\"banner\":\"b.png\"}",
                jdbcTemplate.queryForObject("SELECT activity_style FROM activity_style WHERE activity_id = 501", String.class));
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM activity_position_relation WHERE activity_id = 501", Integer.class));
        assertEquals("cup", JSON.parseArray(read(1, j -> j.get("AD:ACTIVITY:AWARD:MSG:501"))).getJSONObject(0).getString("awardName"));
        assertEquals("old", JSON.parseObject(read(1, j -> j.get("AD:ACTIVITY:BASIC:MSG:501"))).getString("activityname"));
    }

    @Test
    public void popupJobSyncsPositionsAndPushesPopups() throws Exception {
        jdbcTemplate.update("INSERT INTO position_config (position_id) VALUES ('p1'), ('p2')");
        jdbcTemplate.update("INSERT INTO ad_popup (id, popup_type, popup_status, js_url) VALUES (31, 1, 1, 'js31'), (32, 0, 1, 'js32')");
        // The first run stores the synced position list p1, p2 in db 1.
        popupJob.execute();
        assertEquals("[\"p1\",\"p2\"]", read(1, j -> j.get("AD:TEMP:POSITIONS:LIST")));

        // Shrinking the stored list to p1 makes p2 appear new on the second run. Open popup 31 of
        // type 1 is expected to be sent with childs p1 and p2 and linked to p2. Popup 32 of type 0
        // is not sent, so over both runs the queue must hold exactly one message.
        redis(1, j -> j.set("AD:TEMP:POSITIONS:LIST", "[\"p1\"]"));
        popupJob.execute();
        String message = await(() -> read(0, j -> j.rpop("MQ:timer-test-topic")));
        JSONObject entity = JSON.parseObject(message);
        assertEquals("POPUP_ACTIVITY_CACHEPUSH", entity.getString("serviceName"));
        // MessageEntity data is bytes, which fastjson writes as a Base64 string, hence the decode.
        JSONObject popup = JSON.parseObject(new String(Base64.getDecoder().decode(entity.getString("data")), StandardCharsets.UTF_8));
        assertEquals("31", popup.getString("tableId"));
        assertEquals("[\"p1\",\"p2\"]", popup.getJSONArray("childs").toJSONString());
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ad_popup_position WHERE position_id = 'p2' AND popup_id = 31", Integer.class));
        assertTrue(read(0, j -> j.llen("MQ:timer-test-topic")) == 0);
    }

    // Inserts count identical documents, each stamped with clicktime = now - ago.
    private void events(String appkey, String business, String scene, String popupId, int modeltype, int count, long ago) {
        for (int i = 0; i < count; i++) {
            mongoTemplate.getCollection("countAwradmsgDetail2").insert(new BasicDBObject("appkey", appkey).append("business", business)
                    .append("scene", scene).append("popupId", popupId).append("modeltype", modeltype)
                    .append("clicktime", new Date(System.currentTimeMillis() - ago)));
        }
    }

    // Inserts an activity that runs from a day ago to a day ahead on every weekday code 0 to 6. It
    // returns MAX(id), which is the new row because each call inserts exactly one row.
    private long activity(String type, int state) {
        jdbcTemplate.update("INSERT INTO activity (activity_name, activity_type, activity_state, start_time, end_time, launch_weekday)"
                + " VALUES ('a', ?, ?, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY, '0,1,2,3,4,5,6')", type, state);
        return jdbcTemplate.queryForObject("SELECT MAX(id) FROM activity", Long.class);
    }

    private void relation(long activityId, String positionId) {
        jdbcTemplate.update("INSERT INTO activity_position_relation (activity_id, position_id) VALUES (?, ?)", activityId, positionId);
    }

    // Adds users u0 to u{users-1} to the HyperLogLog at the key from Activity.getCountActAllUv in
    // db 1. The id is cast to int for that call.
    private void uv(long activityId, String positionId, int users) {
        for (int i = 0; i < users; i++) {
            String uid = "u" + i;
            redis(1, j -> j.pfadd(Activity.getCountActAllUv((int) activityId, positionId).generateKey(), uid));
        }
    }

    // Calls value up to 100 times, 100 ms apart, which is about 10 seconds, and returns the first
    // non-null result. Callers map "not yet" to null and "done" to any non-null value. A timeout
    // fails the test with an AssertionError.
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not done in time");
    }

    // Selects db on the borrowed pooled connection before every call, so no helper depends on the
    // db that connection used last. try-with-resources returns the connection to the pool.
    private <T> T read(int db, Function<Jedis, T> read) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.select(db);
            return read.apply(jedis);
        }
    }

    // The write-side name for read; the command's reply is discarded.
    private void redis(int db, Function<Jedis, Object> write) {
        read(db, write);
    }
}
