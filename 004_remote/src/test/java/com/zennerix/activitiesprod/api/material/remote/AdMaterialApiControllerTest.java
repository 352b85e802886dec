/*
 * Controller tests that drive the ad-material HTTP endpoints through MockMvc, with the
 * application's central URLs pointed at a stub server on port 18191. The stub answers material
 * lookups and collects counters. Tests check the JSON or redirect responses and the copy cached in
 * Redis, then poll the stub until the expected exposure or click counts arrive. The stub is
 * started once for the class and stopped afterwards, and cached material keys are deleted before
 * each test so that lookups reach the stub again.
 */
package com.zennerix.activitiesprod.api.material.remote;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.zennerix.stubs.CentralAdMaterialServer;
import com.zennerix.warcar.utils.DateHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

@RunWith(SpringRunner.class)
@SpringBootTest(properties = {"api.central-ad-material-url=http://127.0.0.1:18191/adMaterialApi/find",
        "api.central-incr-url=http://127.0.0.1:18191/adMaterialApi/incr"})
@AutoConfigureMockMvc
public class AdMaterialApiControllerTest {

    // Daily counter keys embed the date in yyyy-MM-dd form, so expected keys are built from
    // today's date.
    private static final String TODAY = DateHelper.format("yyyy-MM-dd");

    private static CentralAdMaterialServer central;

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JedisPool jedisPool;

    @BeforeClass
    public static void startCentral() throws Exception {
        // Stub materials come from a JSON file resolved against the working directory; the port
        // matches the URLs in the test properties.
        central = new CentralAdMaterialServer(18191, "../stubs/servers/central-materials.json");
    }

    @AfterClass
    public static void stopCentral() {
        central.stop();
    }

    @Before
    public void clean() {
        try (Jedis jedis = jedisPool.getResource()) {
            // Deleting these cached keys forces getAdMaterial to fetch from the stub instead of
            // reusing an earlier test's cache.
            jedis.del("adapi:adPositionApiMaterial:appKey-entrance", "adapi:adPositionApiMaterial:appKey-none");
        }
    }

    @Test
    public void getAdMaterialFromCentralThenCacheWithCountsAndRedirectUrl() throws Exception {
        // The ua value "a+b 100%" is expected to be form-encoded in the redirect URL: "+" becomes
        // %2B, the space becomes "+" and "%" becomes %25, giving ua=a%2Bb+100%25.
        mvc.perform(get("/adMaterialApi/getAdMaterial?adPositionId=appKey-entrance&imei=868").param("ua", "a+b 100%"))
                .andExpect(jsonPath("$.successed").value(true))
                .andExpect(jsonPath("$.returnValue.title").value("Spring sale"))
                .andExpect(jsonPath("$.returnValue.adPositionMaterialId").doesNotExist())
                .andExpect(jsonPath("$.returnValue.redirectUrl", startsWith("http://127.0.0.1:8084/adMaterialApi/redirectAdUrl?")))
                .andExpect(jsonPath("$.returnValue.redirectUrl", containsString("mediaAdPositionId=21")))
                .andExpect(jsonPath("$.returnValue.redirectUrl", containsString("imei=868")))
                .andExpect(jsonPath("$.returnValue.redirectUrl", containsString("ua=a%2Bb+100%25")));
        // The fetched material is expected to be cached in Redis under the position key as JSON
        // with the same title.
        try (Jedis jedis = jedisPool.getResource()) {
            assertEquals("Spring sale", com.alibaba.fastjson.JSON.parseObject(
                    jedis.get("adapi:adPositionApiMaterial:appKey-entrance")).getString("title"));
        }
        // One view should raise three counters at the stub: total exposure for the position and
        // material 11, daily exposure for material 11, and daily exposure for media position 21.
        awaitCount("adapi:adPositionMaterialTotalExposure:appKey-entrance:adPositionMaterialId:11", 1);
        awaitCount("adapi:adPositionMaterialExposure:" + TODAY + ":adPositionMaterialId:11", 1);
        awaitCount("adapi:mediaAdPositionExposure:" + TODAY + ":mediaAdPositionId:21", 1);
    }

    @Test
    public void redirectCountsClicksThenSendsToAdHost() throws Exception {
        // appKey-banner is expected to be split at the dash into appKey=appKey and
        // appEntrance=banner, with imei passed on as i and business=money added.
        mvc.perform(get("/adMaterialApi/redirectAdUrl?adPositionId=appKey-banner&mediaAdPositionId=22&adPositionMaterialId=12&imei=99"))
                .andExpect(status().isFound())
                .andExpect(header().string("Location", startsWith("http://m.adsite.example?")))
                .andExpect(header().string("Location", containsString("appKey=appKey")))
                .andExpect(header().string("Location", containsString("appEntrance=banner")))
                .andExpect(header().string("Location", containsString("business=money")))
                .andExpect(header().string("Location", containsString("i=99")))
                .andExpect(header().string("Location", containsString("spm=")));
        // The redirect should raise the matching click counters for material 12 and media position
        // 22.
        awaitCount("adapi:adPositionMaterialTotalClick:appKey-banner:adPositionMaterialId:12", 1);
        awaitCount("adapi:adPositionMaterialClick:" + TODAY + ":adPositionMaterialId:12", 1);
        awaitCount("adapi:mediaAdPositionClick:" + TODAY + ":mediaAdPositionId:22", 1);
    }

    @Test
    public void exposureAndClickReachCentral() throws Exception {
        // Both endpoints return true at once; their counts are then awaited at the stub.
        mvc.perform(get("/adMaterialApi/exposure?adPositionId=app-x&mediaAdPositionId=31&adPositionMaterialId=41"))
                .andExpect(jsonPath("$.returnValue").value(true));
        mvc.perform(get("/adMaterialApi/click?adPositionId=app-x&mediaAdPositionId=31&adPositionMaterialId=41"))
                .andExpect(jsonPath("$.returnValue").value(true));
        awaitCount("adapi:mediaAdPositionExposure:" + TODAY + ":mediaAdPositionId:31", 1);
        awaitCount("adapi:adPositionMaterialTotalClick:app-x:adPositionMaterialId:41", 1);
    }

    @Test
    public void checkIsAlive() throws Exception {
        mvc.perform(get("/check")).andExpect(content().string("alive"));
    }

    @Test
    public void missingOrIllFormedPositionAndUnknownMaterial() throws Exception {
        // A missing adPositionId and an id without a dash each give a failure with its own
        // errorDesc.
        mvc.perform(get("/adMaterialApi/getAdMaterial"))
                .andExpect(jsonPath("$.successed").value(false))
                .andExpect(jsonPath("$.errorDesc").value("广告位不存在,请在后台配置"));
        mvc.perform(get("/adMaterialApi/getAdMaterial?adPositionId=nodash"))
                .andExpect(jsonPath("$.successed").value(false))
                .andExpect(jsonPath("$.errorDesc").value("广告位错误,请在后台配置"));
        // An id that parses but has no material is a success with no returnValue.
        mvc.perform(get("/adMaterialApi/getAdMaterial?adPositionId=appKey-none"))
                .andExpect(jsonPath("$.successed").value(true))
                .andExpect(jsonPath("$.returnValue").doesNotExist());
    }

    // Polls up to 50 times at 100 ms, about 5 seconds, since counts may reach the stub after the
    // request returns; the final assertion reports the last count seen.
    private static void awaitCount(String key, long expected) throws InterruptedException {
        for (int i = 0; i < 50 && central.count(key) < expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, central.count(key));
    }
}
