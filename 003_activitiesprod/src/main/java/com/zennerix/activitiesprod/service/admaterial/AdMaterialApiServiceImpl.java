/*
 * Serves ad material records cached in Redis, counts their exposures and clicks in Redis counters,
 * and builds query-string links for clients. The map-based getAdMaterial reads the cached
 * material, bumps three exposure counters and returns it with a click link to the configured
 * redirect host. redirectAdUrl handles that link's request: it bumps three click counters and
 * builds a link to the ad host. Counter keys join a fixed prefix, a counter kind, sometimes a
 * DateUtil.dateTo8String day string, and the ids. The caller's params map is changed in place
 * along the way.
 */
package com.zennerix.activitiesprod.service.admaterial;

import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.zennerix.activites.facade.model.AdMaterialApiVo;
import com.zennerix.activites.facade.service.AdMaterialApiService;
import com.zennerix.activitiesprod.service.ActivityProperties;
import com.zennerix.util.DateUtil;
import com.zennerix.util.SerializableUtil;
import com.zennerix.util.UuidUtil;
import com.zennerix.util.dto.ValidateException;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.Fetcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 获取广告物料接口
 */
@Service(version = "1.0.0", owner = "dev")
@EnableConfigurationProperties({ ActivityProperties.class })
public class AdMaterialApiServiceImpl implements AdMaterialApiService {
    
    // Only the raw client is used here: fetchObject needs it to be a JedisPool, otherwise every
    // material lookup returns null.
    @Autowired
    @Qualifier("jedisFetcherForOld")
    private Fetcher fetcher;

    // Each incrementAndGet call is given a lambda that supplies the Redis key to increment.
    @Autowired
    @Qualifier("jedisCounterForOld")
    private Counter counter;

    // Supplies the redirect host for click links and the ad host for ad-platform links.
    @Autowired
    private ActivityProperties properties;

    /**
     * 获取广告物料信息
     * 
     * @param adPositionId
     *            指广告位编号(广告位编号=AppKey-页面标识/入口标识)
     * @return 广告物料信息
     */
    @Override
    public AdMaterialApiVo getAdMaterial(String adPositionId) {
        // A null adPositionId is concatenated as the text "null", so the lookup simply misses.
        String redisKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionApiMaterial + adPositionId;
        // A missing key and a fetcher that is not a JedisPool both end up as null here.
        Object cacheValue = fetchObject(redisKey);
        if (null == cacheValue) {
            return null;
        }
        // The deserialized cache object's toString must be the JSON of an AdMaterialApiVo.
        return JSON.parseObject(cacheValue.toString(), AdMaterialApiVo.class);
    }

    /**
     * 自增计算
     * 
     * @param key
     * @return
     */
    @Override
    public long increment(String key) {
        // Increments the caller's key exactly as given, with no prefix added, and returns the
        // counter's new value.
        return counter.incrementAndGet(() -> key);
    }

    /**
     * 获取广告物料信息
     * 
     * @param params 广告位参数信息
     * @return
     */
    @Override
    public AdMaterialApiVo getAdMaterial(HashMap<String, String> params) throws Exception {
        // params must hold "adPositionId"; the same map is later encoded into the click link.
        String redisKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionApiMaterial + params.get("adPositionId");
        Object cacheValue = fetchObject(redisKey);
        if (null != cacheValue) {
            AdMaterialApiVo adMaterialApiVo = JSON.parseObject(cacheValue.toString(), AdMaterialApiVo.class);
            // Copies the ids into params so both the exposure counters and the click link carry
            // them; a null id becomes the text "null".
            params.put("adPositionMaterialId", adMaterialApiVo.getAdPositionMaterialId() + "");
            params.put("mediaAdPositionId", adMaterialApiVo.getMediaAdPositionId() + "");

            // 计算广告物料曝光量
            calcMaterialExposureCount(params, adMaterialApiVo);

            // 生成跳转链接地址
            adMaterialApiVo.setRedirectUrl(getAdClickUrl(params));

            // 去掉一些参数
            adMaterialApiVo.setAdPositionMaterialId(null);
            // The ids are cleared only after calcMaterialExposureCount, which reads the material
            // id from this object; clearing earlier would put "null" into its counter keys.
            adMaterialApiVo.setMediaAdPositionId(null);
            return adMaterialApiVo;
        }
        return null;
    }
    
    /**
     * @param key
     *            redis的key
     * @return 值
     */
    private Object fetchObject(String key) {
        // Reads raw bytes through the pool rather than through the Fetcher, so the stored value
        // must be in SerializableUtil's format.
        Object clientOriginal = fetcher.getClientOriginal();
        if (!(clientOriginal instanceof JedisPool)) {
            return null;
        }

        Jedis jedis = null;
        try {
            jedis = ((JedisPool) clientOriginal).getResource();
            // The key is turned into bytes with the platform default charset.
            byte[] obj = jedis.get(key.getBytes());
            if (obj == null) {
                return null;
            }
            return SerializableUtil.toObject(obj);
        } finally {
            // Returns the connection to the pool even when deserialization throws.
            if (null != jedis) {
                jedis.close();
            }
        }
    }

    /**
     * 生成广告跳转链接地址
     * 
     * @param params
     * @return
     * @throws Exception
     */
    @Override
    public String redirectAdUrl(HashMap<String, String> params) throws Exception {
        // Expects the parameters carried by the link from getAdClickUrl, including the ids put in
        // by getAdMaterial.
        String mediaAdPositionId = params.get("mediaAdPositionId");
        String adPositionMaterialId = params.get("adPositionMaterialId");
        String adPositionId = params.get("adPositionId");

        String imei = params.get("imei");

        // 广告位物料累计点击量加1
        String positionClickKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialTotalClick + adPositionId
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        // The running click total is kept per position and material, while the two daily counters
        // below include the day string.
        counter.incrementAndGet(() -> positionClickKey);

        // 当天的广告物料点击量加1
        String todayPositionClick = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialClick + DateUtil.dateTo8String(new Date())
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counter.incrementAndGet(() -> todayPositionClick);

        // 媒体广告位的点击量加1
        String todayMediaPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.mediaAdPositionClick + DateUtil.dateTo8String(new Date())
                + AdApiRedisKey.mediaAdPositionId + mediaAdPositionId;
        counter.incrementAndGet(() -> todayMediaPositionKey);

        // adPositionId must contain a hyphen: "abc-home" gives appKey "abc" and appEntrance
        // "home", and "a-b-c" keeps only "a" and "b". Without a hyphen index 1 throws, and a null
        // id throws, both after the three counters above were already incremented.
        String[] adPositionIdStrs = adPositionId.split("-");
        String appKey = adPositionIdStrs[0];
        String appEntrance = adPositionIdStrs[1];

        //生成跳转的链接
        String spm = UuidUtil.getUuidByJdk(true);

        params.put("appKey", appKey);
        params.put("appEntrance", appEntrance);
        params.put("business", "money");
        
        // The device id is forwarded as "i" only when non-blank; the original "imei" entry stays
        // in params and is encoded as well.
        if(StringUtils.isNotBlank(imei)){
            params.put("i",imei);
        }

        params.put("spm", spm);

        // Drops the internal ids so they do not appear in the ad-host link.
        params.remove("mediaAdPositionId");
        params.remove("adPositionMaterialId");
        params.remove("adPositionId");

        return getRedirectAdUrl(params);
    }

    /**
     * 曝光计算
     * 
     * @param adPositionId
     * @param mediaAdPositionId
     * @param adPositionMaterialId
     * @return
     */
    @Override
    public boolean exposure(String adPositionId, Long mediaAdPositionId, Long adPositionMaterialId) {
        // Same three exposure counters as calcMaterialExposureCount, but the ids come as
        // arguments; a null Long is written as "null" into the key. Always returns true.
        String positionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialTotalExposure + adPositionId
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counter.incrementAndGet(() -> positionKey);

        String todayPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialExposure + DateUtil.dateTo8String(new Date())
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counter.incrementAndGet(() -> todayPositionKey);

        String todayMediaPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.mediaAdPositionExposure + DateUtil.dateTo8String(new Date())
                + AdApiRedisKey.mediaAdPositionId + mediaAdPositionId;
        counter.incrementAndGet(() -> todayMediaPositionKey);

        return true;
    }
   
    /**
     * 点击计算
     * 
     * @param adPositionId
     * @param mediaAdPositionId
     * @param adPositionMaterialId
     * @return
     */
    @Override
    public boolean click(String adPositionId, Long mediaAdPositionId, Long adPositionMaterialId) {
        // Same three click counters as redirectAdUrl, without building a link; always returns
        // true.
        String positionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialTotalClick + adPositionId
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counter.incrementAndGet(() -> positionKey);

        String todayPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialClick + DateUtil.dateTo8String(new Date())
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counter.incrementAndGet(() -> todayPositionKey);

        String todayMediaPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.mediaAdPositionClick + DateUtil.dateTo8String(new Date())
                + AdApiRedisKey.mediaAdPositionId + mediaAdPositionId;
        counter.incrementAndGet(() -> todayMediaPositionKey);

        return true;
    }
    
    /**
     * 计算广告物料曝光量 ：
     * 1.广告位物料累计曝光量加1
     * 2.广告位物料当日曝光量加1
     * 3.媒体广告位当日曝光量加1
     * 
     * @param params
     * @param adMaterialApiVo
     * @throws ValidateException 
     */
    private void calcMaterialExposureCount(HashMap<String, String> params, AdMaterialApiVo adMaterialApiVo) throws ValidateException, Exception {
        // The media position id comes from params, where getAdMaterial put it, while the material
        // id is read from the object.
        String mediaAdPositionId = params.get("mediaAdPositionId");
        
        //广告位物料累计曝光量
        String positionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialTotalExposure + params.get("adPositionId")
                + AdApiRedisKey.adPositionMaterialId + adMaterialApiVo.getAdPositionMaterialId();
        counter.incrementAndGet(() -> positionKey);

        //广告位物料当日曝光量
        String todayKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialExposure + DateUtil.dateTo8String(new Date())
                + AdApiRedisKey.adPositionMaterialId + adMaterialApiVo.getAdPositionMaterialId();
        counter.incrementAndGet(() -> todayKey);
        
        //媒体广告位当日曝光量
        String todayPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.mediaAdPositionExposure + DateUtil.dateTo8String(new Date())
                + AdApiRedisKey.mediaAdPositionId + mediaAdPositionId;
        counter.incrementAndGet(() -> todayPositionKey);
        
    }
    
    /**
     * 生成广告点击跳转链接
     * @throws UnsupportedEncodingException
     */
    private String getAdClickUrl(HashMap<String,String> params) throws UnsupportedEncodingException {
        // Link is redirect host + "?" + URL-encoded pairs.
        String adApiHost = properties.getRedirectUrl();
        StringBuilder redirectUrlSb = new StringBuilder(adApiHost);
        redirectUrlSb.append("?");
        appendUri(params,redirectUrlSb);
        String redirectUrlStr = redirectUrlSb.toString();
        // Cuts the last character: the trailing "&", or the "?" itself when no pair was added. For
        // {a=1}, "h?a=1&" becomes "h?a=1"; for no pairs, "h?" becomes "h".
        redirectUrlStr = redirectUrlStr.substring(0,redirectUrlStr.length() - 1);
        return redirectUrlStr;
    }
    
    /**
     * 生成广告平台跳转链接地址
     * @throws UnsupportedEncodingException
     */
    private String getRedirectAdUrl(HashMap<String,String> params) throws UnsupportedEncodingException {
    	// Same construction as getAdClickUrl, but against the ad host.
    	StringBuilder redirectUrlSb = new StringBuilder(properties.getAdHost());
    	redirectUrlSb.append("?");
    	appendUri(params,redirectUrlSb);
    	String redirectUrlStr = redirectUrlSb.toString();
    	redirectUrlStr = redirectUrlStr.substring(0,redirectUrlStr.length() - 1);
    	return redirectUrlStr;
    }

    // HashMap iteration order is unspecified, so parameter order in the link varies. Entries with
    // null values are skipped, and keys and values are form-encoded as UTF-8, so a space becomes
    // "+". A null map adds nothing.
    private void appendUri(HashMap<String, String> params, StringBuilder redirectUrlSb) throws UnsupportedEncodingException {
        if(params != null) {
            for(Map.Entry<String, String> e : params.entrySet()) {
                if(e.getValue() != null){
                    redirectUrlSb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
                    redirectUrlSb.append("=");
                    redirectUrlSb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    redirectUrlSb.append("&");
                }
            }
        }
	}

}
