/*
 * Integration tests for the cache consumer. Each test LPUSHes messages onto MQ:pusher-test-topic
 * in db 0, then checks the keys written in db 1 for activity data and db 3 for popup data.
 * Messages are applied after send returns, so each test polls with await until a chosen key shows
 * its last change, and only then asserts. Several checks rely on messages being applied in the
 * order they were sent, so awaiting the last message also covers the earlier ones.
 */
package com.zennerix.activitiesprod.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zennerix.warcar.integration.pushable.message.MessageEntity;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Each message goes through the queue stand-in (a Redis list), the running consumer, its listener and the bus.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = "activitiesprod.topic.activity-topic=pusher-test-topic")
public class CachePushersTest {

    /**
     * Redis database indexes for activity keys and popup keys; the queue list itself lives in db
     * 0.
     */
    private static final int ACTIVITY_DB = 1;
    private static final int POPUP_DB = 3;

    @Autowired
    private JedisPool jedisPool;

    @Before
    public void clean() {
        redis(ACTIVITY_DB, Jedis::flushDB);
        redis(POPUP_DB, Jedis::flushDB);
    }

    @Test
    public void activityAndAwardPushers() {
        send("ACTIVITY_DATA_CACHEPUSH", "{'id':101,'activityName':'Dice','activityState':1,'activityUrl':'http://a/101','awardTimes':3,"
                + "'activityStyle':{'activityStyle':'{\"color\":\"red\"}','activityRemark':'r'},"
                + "'activityAwardList':[{'awardId':5,'awardName':'cup','awardImg':'cup.png'}]}");
        await(ACTIVITY_DB, j -> j.hget("AD:ACTIVITY:AWARD:INFO", "101"));
        assertEquals("red", JSON.parseObject(get(ACTIVITY_DB, j -> j.get("AD:ACTIVITY:BASIC:MSG:101"))).getJSONObject("activityparam").get("color"));
        assertEquals("Dice", JSON.parseObject(get(ACTIVITY_DB, j -> j.hget("AD:ACTIVITY:BASIC:INFO", "101"))).getJSONObject("activity").get("activityname"));
        assertEquals("cup", JSON.parseArray(get(ACTIVITY_DB, j -> j.hget("AD:ACTIVITY:AWARD:INFO", "101"))).getJSONObject(0).get("awardname"));

        // The award update lists the activities to refresh. The condition turns "the award list
        // contains mug" into a non-null marker for await.
        send("ACTIVITY_AWARD_DATA_CACHEPUSH", "{'activityIds':[101],'awardId':5,'awardName':'mug','awardImg':'mug.png'}");
        await(ACTIVITY_DB, j -> j.get("AD:ACTIVITY:AWARD:MSG:101").contains("mug") ? "" : null);
        assertEquals("mug.png", JSON.parseArray(get(ACTIVITY_DB, j -> j.get("AD:ACTIVITY:AWARD:MSG:101"))).getJSONObject(0).get("awardImg"));
    }

    @Test
    public void floatMaterialAndVenueFollowStatusDeletedAndWindow() {
        // Float material 1 is sent active and then with status 0, so only 2 is expected in the
        // list. Venue 8's window ends at send time and is still listed. Venue 9's window, 0 to
        // 1000 ms after the epoch, is long over and is left out. Listed entries keep only id and
        // url.
        send("ACTIVITY_FLOATMATERIAL_INFO_CACHEPUSH", "{'id':1,'url':'u1','status':1,'deleted':false}");
        send("ACTIVITY_FLOATMATERIAL_INFO_CACHEPUSH", "{'id':2,'url':'u2','status':1,'deleted':false}");
        send("ACTIVITY_FLOATMATERIAL_INFO_CACHEPUSH", "{'id':1,'url':'u1','status':0,'deleted':false}");
        send("ACTIVITY_VENUE_INFO_CACHEPUSH", "{'id':8,'url':'v8','status':1,'deleted':false,'startTime':" + (System.currentTimeMillis() - 1000)
                + ",'endTime':" + System.currentTimeMillis() + "}");
        send("ACTIVITY_VENUE_INFO_CACHEPUSH", "{'id':9,'url':'v9','status':1,'deleted':false,'startTime':0,'endTime':1000}");
        // Awaits the venue key because the venue messages are sent last; the float-material list
        // is then checked on the basis of in-order handling.
        await(ACTIVITY_DB, j -> j.get("AD:ACTIVITY:VENUE:ALL"));
        assertEquals("[{\"id\":2,\"url\":\"u2\"}]", get(ACTIVITY_DB, j -> j.get("AD:ACTIVITY:FLOATMATERIAL:ALL")));
        assertEquals("[{\"id\":8,\"url\":\"v8\"}]", get(ACTIVITY_DB, j -> j.get("AD:ACTIVITY:VENUE:ALL")));

        // A deleted venue is expected to leave an empty JSON array, not a missing key.
        send("ACTIVITY_VENUE_INFO_CACHEPUSH", "{'id':8,'url':'v8','status':1,'deleted':true}");
        await(ACTIVITY_DB, j -> "[]".equals(j.get("AD:ACTIVITY:VENUE:ALL")) ? "" : null);
    }

    @Test
    public void activityPopupRelationAddChangeAndOffline() {
        redis(POPUP_DB, j -> j.hset("AD:ACTIVITY:POPUP:SO", "6", "{'tableId':'6','popupType':0}"));
        redis(POPUP_DB, j -> j.hset("AD:ACTIVITY:POPUP:SO", "7", "{'tableId':'7','popupType':0}"));
        send("ACTIVITY_POPUP_INFO_CACHEPUSH", "{'activtyId':201,'activityType':'dice','activityState':'1','popupIds':[6]}");
        await(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ID", "201"));
        assertEquals("201", JSON.parseObject(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:SO", "6"))).getJSONArray("childs").get(0));
        send("ACTIVITY_POPUP_INFO_CACHEPUSH", "{'activtyId':201,'activityType':'dice','activityState':'1','popupIds':[7]}");
        await(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:SO", "7").contains("201") ? "" : null);
        assertEquals("\"dice\"", get(POPUP_DB, j -> j.hget("AD:ACTIVITY:ID:TYPE:RELATION", "201")));
        assertEquals("[\"7\"]", get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", "201")));
        assertEquals("201", JSON.parseObject(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:SO", "7"))).getJSONArray("childs").get(0));
        assertEquals("[]", JSON.parseObject(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:SO", "6"))).getString("childs"));

        // activityState "0" takes the activity offline. Its popup list and type entries are
        // removed, and popup 7's childs become empty.
        send("ACTIVITY_POPUP_INFO_CACHEPUSH", "{'activtyId':201,'activityType':'dice','activityState':'0','popupIds':[7]}");
        await(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", "201") == null ? "" : null);
        assertNull(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:ID:TYPE:RELATION", "201")));
        assertEquals("[]", JSON.parseObject(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:SO", "7"))).getString("childs"));
    }

    @Test
    public void pushPopupAddUpdateClose() {
        send("POPUP_ACTIVITY_CACHEPUSH", "{'tableId':'5','popupType':1,'popupStatus':1,'jsUrl':'js5','childs':['app-a','app-b']}");
        await(POPUP_DB, j -> j.sismember("AD:ACTIVITY:POPUP:TYPE:PUSH", "5") ? "" : null);
        assertEquals(0.9, get(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-a", "5")), 0.0001);

        send("POPUP_ACTIVITY_CACHEPUSH", "{'tableId':'5','popupType':1,'popupStatus':1,'jsUrl':'js5b','childs':['app-b','app-c']}");
        await(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-c", "5") == null ? null : "");
        assertNull(get(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-a", "5")));
        assertEquals(0.9, get(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-c", "5")), 0.0001);

        send("POPUP_ACTIVITY_CACHEPUSH", "{'tableId':'5','popupType':1,'popupStatus':0}");
        await(POPUP_DB, j -> j.sismember("AD:ACTIVITY:POPUP:TYPE:PUSH", "5") ? null : "");
        assertNull(get(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-b", "5")));
        assertNull(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:SO", "5")));
    }

    @Test
    public void ticketPopupAddUpdateClose() {
        redis(POPUP_DB, j -> j.hset("AD:ACTIVITY:TYPE:ACTIVITY:ID:RELATION", "dice", "[\"300\"]"));
        send("POPUP_ACTIVITY_CACHEPUSH", "{'tableId':'6','popupType':0,'popupStatus':1,'childs':['100'],'activityTypes':'dice'}");
        await(POPUP_DB, j -> j.sismember("AD:ACTIVITY:POPUP:TYPE:TICKET", "6") ? "" : null);
        assertEquals("[\"6\"]", get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ID", "100")));
        assertEquals("[\"6\"]", get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", "300")));

        send("POPUP_ACTIVITY_CACHEPUSH", "{'tableId':'6','popupType':0,'popupStatus':1,'childs':['101'],'activityTypes':'dice'}");
        await(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", "101"));
        assertNull(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", "100")));
        assertEquals("[\"6\"]", get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", "300")));

        send("POPUP_ACTIVITY_CACHEPUSH", "{'tableId':'6','popupType':0,'popupStatus':1,'childs':['101']}");
        await(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", "300") == null ? "" : null);

        send("POPUP_ACTIVITY_CACHEPUSH", "{'tableId':'6','popupType':0,'popupStatus':0}");
        await(POPUP_DB, j -> j.sismember("AD:ACTIVITY:POPUP:TYPE:TICKET", "6") ? null : "");
        assertNull(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION:ALL", "101")));
        assertNull(get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:SO", "6")));
    }

    @Test
    public void positionPuttingAddDeleteAndStayMarker() {
        send("POSITION_PUTTING_CACHEPUSH", "{'positionId':'app-c','puttingType':'1','addchilds':[5]}");
        await(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-c", "5") == null ? null : "");
        assertEquals("[\"app-c\"]", get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION", "5")));

        send("POSITION_PUTTING_CACHEPUSH", "{'positionId':'app-c','puttingType':'1','deleteChilds':[5]}");
        send("POSITION_PUTTING_CACHEPUSH", "{'positionId':'app-s','puttingType':'2','needStay':false}");
        await(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:STAY:app-s", "-1") == null ? null : "");
        assertEquals("[]", get(POPUP_DB, j -> j.hget("AD:ACTIVITY:POPUP:RELATION", "5")));
        assertNull(get(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:PUSH:app-c", "5")));

        send("POSITION_PUTTING_CACHEPUSH", "{'positionId':'app-s','puttingType':'2','needStay':true}");
        await(POPUP_DB, j -> j.zscore("AD:ACTIVITY:POPUP:CTR:STAY:app-s", "-1") == null ? "" : null);
    }

    /**
     * fastjson parses the single-quoted JSON and writes it back as standard JSON, stored as UTF-8
     * bytes. LPUSH then adds the message at the head of the list named MQ: plus the topic from the
     * test properties.
     */
    private void send(String serviceName, String json) {
        MessageEntity message = new MessageEntity();
        message.setServiceName(serviceName);
        message.setData(JSON.toJSONString(JSON.parse(json)).getBytes(StandardCharsets.UTF_8));
        redis(0, j -> j.lpush("MQ:pusher-test-topic", JSON.toJSONString(message)));
    }

    /**
     * Polls up to 100 times, 50 ms apart, until condition is non-null. It then asserts once more,
     * so a timeout fails with a message instead of passing silently. An interrupt is rethrown
     * unchecked because the test methods declare no exceptions.
     */
    private void await(int db, Function<Jedis, String> condition) {
        for (int i = 0; i < 100 && get(db, condition) == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("message not applied in time", get(db, condition) != null);
    }

    /**
     * Selects db on the borrowed connection before each call, so no helper depends on the db that
     * connection used last. try-with-resources returns the connection to the pool.
     */
    private <T> T get(int db, Function<Jedis, T> read) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.select(db);
            return read.apply(jedis);
        }
    }

    /**
     * Runs a write through get and drops its reply.
     */
    private void redis(int db, Function<Jedis, Object> write) {
        get(db, write);
    }
}
