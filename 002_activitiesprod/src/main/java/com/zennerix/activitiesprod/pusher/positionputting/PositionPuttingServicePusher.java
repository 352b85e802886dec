/*
 * Applies a pushed change to the links between one ad position and its popups, kept in Redis. The
 * byte payload is read as JSON into a PositionPuttingSo. For each popup id in the add list, the
 * position id is added to that popup's position list in a Redis hash, and its CTR relation is
 * added. For each id in the delete list, the position id is removed and the CTR relation is
 * dropped. For the STAY putting type, a marker member is then set or removed in that position's
 * sorted set.
 */
package com.zennerix.activitiesprod.pusher.positionputting;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.model.constant.Constant;
import com.zennerix.activitiesprod.model.so.positionputting.PositionPuttingSo;
import com.zennerix.activitiesprod.pusher.popup.BasePopupService;
import com.zennerix.warcar.cache.push.Pushable;
import com.zennerix.warcar.integration.pushable.annotation.CachePush;
import com.zennerix.warcar.utils.JsonHelper;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 刷新广告位 弹窗 对应信息
 */
@Component
@CachePush("POSITION_PUTTING_CACHEPUSH")
public class PositionPuttingServicePusher extends BasePopupService implements Pushable{
    private static final Logger LOGGER = LoggerFactory.getLogger(PositionPuttingServicePusher.class);

    @Override
    public void push(Map<String, Object> map, byte[] bytes) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("{} Starting refresh cache...", this.getClass().getSimpleName());
        }
        long start = System.currentTimeMillis();
        // The whole payload is parsed once; every later step reads from this object.
        PositionPuttingSo positionPuttingSo = JsonHelper.convert(bytes,PositionPuttingSo.class);

        // The raw pool is needed because the CTR helpers and the STAY sorted-set writes go
        // straight to Jedis rather than through the updater.
        JedisPool jedisPool = (JedisPool) updater.getClientOriginal();
        try{
            // The putting type arrives as a string, so a non-numeric or null value throws here and
            // is turned into the RuntimeException below.
            String type = Constant.PopupType.findLabel(Integer.valueOf(positionPuttingSo.getPuttingType()));

            if(CollectionUtils.isNotEmpty(positionPuttingSo.getAddchilds())){
                for(Integer popId: positionPuttingSo.getAddchilds()){
                    // Each popup's position list is stored as one hash field keyed by the popup
                    // id, so an update reads the whole list, changes it and writes it back.
                    List<String> poss = fetcher.hfetchListWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(),popId.toString(),String.class,RedisKeyGenerator.Popup.selector);
                    if(null == poss){
                        poss = new ArrayList<>();
                    }
                    // The contains check keeps the list free of duplicates: adding p1 to [p1]
                    // leaves [p1], but the list is still written back.
                    if(!poss.contains(positionPuttingSo.getPositionId())){
                        poss.add(positionPuttingSo.getPositionId());
                    }
                    updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(),popId.toString(),poss,RedisKeyGenerator.Popup.selector);

                    addCTRRelation(type,popId.toString(), Lists.newArrayList(positionPuttingSo.getPositionId()),jedisPool);
                }
            }
            if(CollectionUtils.isNotEmpty(positionPuttingSo.getDeleteChilds())){
                for(Integer popId: positionPuttingSo.getDeleteChilds()){
                    List<String> poss = fetcher.hfetchListWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(),popId.toString(),String.class,RedisKeyGenerator.Popup.selector);
                    // With no stored list there is nothing to remove, so the CTR relation is left
                    // untouched for that popup.
                    if(null == poss){
                        continue;
                    }
                    if(poss.contains(positionPuttingSo.getPositionId())){
                        poss.remove(positionPuttingSo.getPositionId());
                    }
                    updater.hupdateWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(),popId.toString(),poss,RedisKeyGenerator.Popup.selector);

                    deleteCTRRelation(type,popId.toString(), Lists.newArrayList(positionPuttingSo.getPositionId()),jedisPool);
                }
            }


            // The STAY value is turned into a string to match the string putting type.
            if((Constant.PopupType.STAY.getValue()+"").equals(positionPuttingSo.getPuttingType())){
                Jedis jedis = jedisPool.getResource();
                try {
                    jedis.select(RedisKeyGenerator.Popup.selector);
                    // Only an explicit false adds the "-1" marker with score 99. A null or true
                    // value removes it.
                    if(null != positionPuttingSo.getNeedStay() && !positionPuttingSo.getNeedStay()){
                        jedis.zadd(RedisKeyGenerator.Popup.gePopupPostionCTRKey(Constant.PopupType.findLabel(Constant.PopupType.STAY.getValue()),
                                positionPuttingSo.getPositionId()).generateKey(),99,"-1");
                    }else{
                        jedis.zrem(RedisKeyGenerator.Popup.gePopupPostionCTRKey(Constant.PopupType.findLabel(Constant.PopupType.STAY.getValue()),
                                positionPuttingSo.getPositionId()).generateKey(),"-1");
                    }
                }finally {
                    // Closing the Jedis handle gives it back to the pool, even when select or the
                    // sorted-set write fails.
                    if(null != jedis){
                        jedis.close();
                    }
                }
            }
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("广告位投放信息 cache in {} ms", (System.currentTimeMillis() - start));
            }
        }catch (Exception e){
            // Any failure, including a parse error, surfaces as a RuntimeException that carries
            // only the original message text.
            throw new RuntimeException("广告位投放信息失败！" + e.getMessage());
        }
    }

}
