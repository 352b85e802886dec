/*
 * Serves ad material for an ad position, counts exposures and clicks in Redis counters, and builds
 * the URLs that connect the two. getAdMaterial takes the material from the cache fetcher, which is
 * given an extractor that calls the central HTTP API. It adds the returned ids to the caller's
 * params map, counts three exposure keys and encodes the params into a click URL on the redirect
 * host. redirectAdUrl expects the params carried by that click URL. It counts three click keys,
 * rewrites the map and builds a URL on the ad host. exposure and click update the same counters
 * directly from their arguments.
 */
package com.zennerix.activitiesprod.api.material.remote.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.activitiesprod.api.material.remote.commons.cache.CounterProxy;
import com.zennerix.activitiesprod.api.material.remote.configure.ApiProperties;
import com.zennerix.activitiesprod.api.material.remote.service.AdApiRedisKey;
import com.zennerix.activitiesprod.api.material.remote.service.AdMaterialApiService;
import com.zennerix.activitiesprod.api.material.remote.service.AdMaterialApiVo;
import com.zennerix.warcar.cache.DataExtractor;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.UUIDHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 调用中台广告位物料API会返回具体的物料信息给广告位，并统一上报广告次数，和返回点击的中转页
 */
@Service
public class AdMaterialApiServiceImpl implements AdMaterialApiService {

	private static final Logger LOGGER = LoggerFactory.getLogger(AdMaterialApiServiceImpl.class);

    /**
     * Cache front used only by getAdMaterial; the qualifier selects the bean named jedisFetcher.
     */
    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    /**
     * Every counter in this class is changed through incrementAndGet, with a key supplier.
     */
    @Autowired
    private CounterProxy counterProxy;
    
    /**
     * Supplies the three base URLs: the central material API, the click redirect and the ad host.
     */
    @Autowired
    private ApiProperties properties;


    /**
     * 从Redis取出广告数据
     *
     * @param params
     * @return
     * @throws Exception
     */
    @Override
    public AdMaterialApiVo getAdMaterial(HashMap<String, String> params) throws Exception {
    	// A position id of "p1" gives the key "adapi:adPositionApiMaterial:p1". If the param is
    	// missing, the text "null" ends up in the key.
    	String redisKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionApiMaterial
                + params.get("adPositionId");
        
        // The extractor produces a value by calling the remote API. The fetcher is also given the
        // result class and 600.
        AdMaterialApiVo adMaterialApiVo = fetcher.fetch(()-> redisKey, new DataExtractor<AdMaterialApiVo>() {
            @Override
            public AdMaterialApiVo extract() {
                try {
					// A new client is built on every call, with a 3000 ms connect timeout; no read
					// timeout is set here.
					RestTemplate restTemplate = new RestTemplateBuilder().setConnectTimeout(3000).build();
					StringBuilder url = new StringBuilder(properties.getCentralAdMaterialUrl());
		            url.append("?");
		            // All caller params are forwarded as the query string, including adPositionId.
		            appendUri(params, url);
		            if(LOGGER.isInfoEnabled()){
		            	LOGGER.info("Starting visit {}", url);
		            }
		            // appendUri leaves a trailing "&", so "...?a=1&" is sent as "...?a=1".
		            String json = restTemplate.getForObject(StringUtils.removeEnd(url.toString(), "&"), String.class);
		            if(LOGGER.isInfoEnabled()){
		            	LOGGER.info("Response entity: {}", json);
		            }
		            // An empty body yields null, so getAdMaterial returns null and counts nothing.
		            if(null == json){
		            	return null;
		            }
		            JSONObject returnValue = JSONObject.parseObject(json);
		            return returnValue.toJavaObject(AdMaterialApiVo.class);
				} catch (RestClientException e) {
					if(LOGGER.isErrorEnabled()){
						LOGGER.error("getForObject: ",e);
					}
					
				}
                return null;
            }
        },AdMaterialApiVo.class,600);
        if (null != adMaterialApiVo) {
            // 原样带进去的参数也会在点击后全部带回来
            params.put("adPositionMaterialId", adMaterialApiVo.getAdPositionMaterialId()+"");
            params.put("mediaAdPositionId", adMaterialApiVo.getMediaAdPositionId() + "");
            // 统计广告位曝光消耗
            calcMaterialExposureCount(params, adMaterialApiVo);
            // 适配好中转链接
            adMaterialApiVo.setRedirectUrl(getAdClickUrl(params));
            // The ids are cleared only after the redirect URL is built, so the caller sees them
            // only inside that URL.
            adMaterialApiVo.setAdPositionMaterialId(null);
            adMaterialApiVo.setMediaAdPositionId(null);
            return adMaterialApiVo;
        } else {
            return null;
        }
    }

    /**
     * 点击统计 并返回跳转开屏广告地址
     *
     * @param params
     * @return
     * @throws Exception
     */
    @Override
    public String redirectAdUrl(HashMap<String, String> params) throws Exception {

        // These keys arrive from the query string built by getAdClickUrl.
        String mediaAdPositionId = params.get("mediaAdPositionId");
        String adPositionMaterialId = params.get("adPositionMaterialId");
        String adPositionId = params.get("adPositionId");
        String imei = params.get("imei");

        // 广告位物料总点击数
        String positionClickKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialTotalClick + adPositionId
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        // Key form:
        // adapi:adPositionMaterialTotalClick:<adPositionId>:adPositionMaterialId:<materialId>.
        counterProxy.incrementAndGet(()-> positionClickKey);

        // 每天 广告位物料点击数
        String todayPositionClick = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialClick + DateHelper.format("yyyy-MM-dd")
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counterProxy.incrementAndGet(()-> todayPositionClick);

        // 每天 广告位点击数
        String todayMediaPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.mediaAdPositionClick + DateHelper.format("yyyy-MM-dd")
                + AdApiRedisKey.mediaAdPositionId + mediaAdPositionId;
        counterProxy.incrementAndGet(()-> todayMediaPositionKey);


        // 中转成开屏广告需要的参数
        String[] adPositionIdStrs = adPositionId.split("-");

        String appKey = adPositionIdStrs[0];
        String appEntrance = adPositionIdStrs[1];

        // A fresh random spm is attached to each click.
        String spm = UUIDHelper.generate();
        params.put("appKey", appKey);
        params.put("appEntrance", appEntrance);
        params.put("business", "money");
        // A non-blank imei is also forwarded as "i"; the original imei entry is left in the map.
        if(StringUtils.isNotBlank(imei)){
        	params.put("i", imei);
        }
        params.put("spm", spm);
        // The internal ids are dropped so they do not reach the ad host URL.
        params.remove("mediaAdPositionId");
        params.remove("adPositionMaterialId");
        params.remove("adPositionId");
        return getRedirectAdUrl(params);
    }

    /**
     * 曝光消耗统计
     *
     * @param params
     * @param adMaterialApiVo
     * @throws Exception
     */
    private void calcMaterialExposureCount(HashMap<String, String> params, AdMaterialApiVo adMaterialApiVo) throws Exception {
    	// This id is read from params (set by getAdMaterial), while the material id is read from
    	// the vo.
    	String mediaAdPositionId = params.get("mediaAdPositionId");
    	
    	// 广告位物料总曝光
        String positionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialTotalExposure + params.get("adPositionId")
        + AdApiRedisKey.adPositionMaterialId + adMaterialApiVo.getAdPositionMaterialId();
        counterProxy.incrementAndGet(()-> positionKey);
        
        // 广告位物料日曝光
        String todayKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialExposure + DateHelper.format("yyyy-MM-dd")
                + AdApiRedisKey.adPositionMaterialId + adMaterialApiVo.getAdPositionMaterialId();
        counterProxy.incrementAndGet(()-> todayKey);

        // 媒体广告位日曝光
        String todayPositionKey =  AdApiRedisKey.redisKey + AdApiRedisKey.mediaAdPositionExposure + DateHelper.format("yyyy-MM-dd")
                + AdApiRedisKey.mediaAdPositionId + mediaAdPositionId;
        counterProxy.incrementAndGet(()-> todayPositionKey);

    }

    /**
     * Builds the redirect host, then "?", then the encoded params, then cuts the last character.
     * That cut removes the trailing "&", or removes the "?" itself when no pair was written.
     */
    private String getAdClickUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        String adApiHost = properties.getRedirectUrl();
        StringBuilder redirectUrlSb = new StringBuilder(adApiHost);
        redirectUrlSb.append("?");

        appendUri(params, redirectUrlSb);
        String redirectUrlStr = redirectUrlSb.toString();
        redirectUrlStr = redirectUrlStr.substring(0, redirectUrlStr.length() - 1);

        return redirectUrlStr;
    }

    /**
     * Same construction as getAdClickUrl, but on the ad host, for the final jump after a click.
     */
    private String getRedirectAdUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder redirectUrlSb = new StringBuilder(properties.getAdHost());
        redirectUrlSb.append("?");

        appendUri(params, redirectUrlSb);
        String redirectUrlStr = redirectUrlSb.toString();
        redirectUrlStr = redirectUrlStr.substring(0, redirectUrlStr.length() - 1);

        return redirectUrlStr;
    }

    /**
     * 拼接url
     *
     * @param params
     * @param redirectUrlSb
     */
    private void appendUri(HashMap<String, String> params, StringBuilder redirectUrlSb) {
        // A null map adds nothing, and entries with null values are skipped. Each pair is followed
        // by "&". Pair order follows HashMap iteration, so it is unspecified.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    redirectUrlSb.append(encode(e.getKey()));
                    redirectUrlSb.append("=");
                    redirectUrlSb.append(encode(e.getValue()));
                    redirectUrlSb.append("&");
                }
            }
        }
    }

    /**
     * 编码字符串 用于url拼接
     *
     * @param str
     * @return
     */
    private String encode(String str) {
        // Form encoding turns spaces into "+" and "&" into "%26", so "a b&c" becomes "a+b%26c".
        // UTF-8 is always supported, so the fallback of returning the raw string is not reached in
        // practice.
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }

    }

    /**
     * Increments the same three exposure keys as calcMaterialExposureCount, using ids passed by
     * the caller; a null id becomes "null" in the key. Always returns true.
     */
    @Override
    public boolean exposure(String adPositionId, Long mediaAdPositionId, Long adPositionMaterialId) {

        String positionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialTotalExposure + adPositionId
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counterProxy.incrementAndGet(()->positionKey);

        // 每天 广告位物料 曝光数
        String todayPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialExposure + DateHelper.format("yyyy-MM-dd")
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counterProxy.incrementAndGet(()-> todayPositionKey);

        // 每天 广告位 曝光数
        String todayMediaPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.mediaAdPositionExposure + DateHelper.format("yyyy-MM-dd")
                + AdApiRedisKey.mediaAdPositionId + mediaAdPositionId;
        counterProxy.incrementAndGet(()->todayMediaPositionKey);

        return true;
    }

	/**
	 * Increments the same three click keys as redirectAdUrl, but builds no URL. Always returns
	 * true.
	 */
	@Override
	public boolean click(String adPositionId, Long mediaAdPositionId, Long adPositionMaterialId) {
		String positionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialTotalClick + adPositionId
                + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counterProxy.incrementAndGet(()-> positionKey);
        
        String todayPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.adPositionMaterialClick + DateHelper.format("yyyy-MM-dd")
        + AdApiRedisKey.adPositionMaterialId + adPositionMaterialId;
        counterProxy.incrementAndGet(()-> todayPositionKey);
        
        String todayMediaPositionKey = AdApiRedisKey.redisKey + AdApiRedisKey.mediaAdPositionClick + DateHelper.format("yyyy-MM-dd")
        + AdApiRedisKey.mediaAdPositionId + mediaAdPositionId;
        counterProxy.incrementAndGet(()-> todayMediaPositionKey);
        return true;
	}
}
