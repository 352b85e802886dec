package com.zennerix.activitiesprod.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator.Popup;
import com.zennerix.activitiesprod.model.so.popup.PopupRedisSo;
import com.zennerix.warcar.cache.JedisFetcher;
import com.zennerix.warcar.cache.JedisUpdater;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class ActivityPopupRelationUtilsTest {

    private final JedisPool pool = new JedisPool("127.0.0.1", 6379);
    private final JedisFetcher fetcher = new JedisFetcher(pool);
    private final JedisUpdater updater = new JedisUpdater(pool);

    @Before
    public void clean() {
        try (Jedis jedis = pool.getResource()) {
            jedis.select(Popup.selector);
            jedis.flushDB();
        }
    }

    @Test
    public void byIdByTypeAndAllStayConsistent() {
        // Popup 9 starts with an empty SO, and type dice groups activities 1 and 2.
        updater.hupdateWithSelector(Popup.gePopupRedisSoKey(), "9", new PopupRedisSo(), Popup.selector);
        updater.hupdateWithSelector(Popup.getActivityTypeActivityIdRelation(), "dice", Arrays.asList("1", "2"), Popup.selector);

        // Adding 1 to 9 directly and 9 to type dice is expected to fill the by-id entry for 1, the
        // by-type entry for 2, the all entry for 1 and the dice entry, and to record 1 as a child
        // of popup 9.
        ActivityPopupRelationUtils.addActivityPopupRelation("1", "9", fetcher, updater, true, false);
        ActivityPopupRelationUtils.addActivityByActivityType("9", "dice", fetcher, updater);

        assertEquals(Collections.singletonList("9"), relation(Popup.getActivityIdPopupRelationById().generateKey(), "1"));
        assertEquals(Collections.singletonList("9"), relation(Popup.getActivityIdPopupRelationByType().generateKey(), "2"));
        assertEquals(Collections.singletonList("9"), relation(Popup.getActivityIdPopupRelationAll().generateKey(), "1"));
        assertEquals(Collections.singletonList("9"), relation(Popup.getActivityTypePopupRelation().generateKey(), "dice"));
        assertEquals(Collections.singletonList("1"), childs());

        // Deleting with flags true, false removes 1 from the popup's children but keeps 9 in the
        // all relation for 1.
        ActivityPopupRelationUtils.deleteActivityPopupRelation("1", "9", fetcher, updater, true, false);
        assertEquals(Collections.singletonList("9"), relation(Popup.getActivityIdPopupRelationAll().generateKey(), "1"));
        assertEquals(Collections.emptyList(), childs());

        // Deleting with flags false, true removes the all-relation field for 1, so it reads back
        // as null.
        ActivityPopupRelationUtils.deleteActivityPopupRelation("1", "9", fetcher, updater, false, true);
        assertNull(relation(Popup.getActivityIdPopupRelationAll().generateKey(), "1"));
    }

    private List<String> relation(String key, String field) {
        return fetcher.hfetchListWithSelector(() -> key, field, String.class, Popup.selector);
    }

    private List<String> childs() {
        return fetcher.hfetchWithSelector(Popup.gePopupRedisSoKey(), "9", PopupRedisSo.class, Popup.selector).getChilds();
    }
}
