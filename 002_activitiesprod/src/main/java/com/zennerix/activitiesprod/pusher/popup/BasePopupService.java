/*
 * Shared base for popup services, holding the Redis fetcher and updater plus configurable
 * defaults. It maintains per-position sorted sets that score each table id by click-through rate.
 */
package com.zennerix.activitiesprod.pusher.popup;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class BasePopupService {

	/**
	 * Score used while a table id has fewer than exposure views at a position.
	 */
	@Value("${popup.default.ctr:0.9}")
	protected double ctr;

	/**
	 * Minimum view count before the measured clicks-to-views ratio replaces the default ctr.
	 */
	@Value("${popup.default.exposure:200}")
	protected int exposure;

	protected static final Integer POPUP_STATUS_OPEN = 1;
	protected static final Integer POPUP_STATUS_CLOSED = 0;

	@Autowired
	@Qualifier("jedisFetcher")
	protected Fetcher fetcher;

	@Autowired
	@Qualifier("jedisUpdater")
	protected Updater updater;

	// 计算各广告位的ctr（曝光不足时使用默认值）并写入有序集合
	protected void addCTRRelation(String type, String tableId, List<String> positionIds, JedisPool jedisPool) {

		// Blank ids are skipped, and a null list throws NullPointerException.
		for (String positionId : positionIds) {
			
			if (StringUtils.isBlank(positionId)) continue;
			
			double ctrNow = ctr;
			Integer views = fetcher.hfetchWithSelector(RedisKeyGenerator.Popup.gePopupPostionBGKey(type, positionId),
					tableId, Integer.class, RedisKeyGenerator.Popup.selector);

			// With the defaults, 250 views and 25 clicks score 0.1; 150 views, or no stored views,
			// score 0.9; missing clicks count as 0.
			if (views != null && views >= exposure) {
				Integer clicks = fetcher.hfetchWithSelector(
						RedisKeyGenerator.Popup.gePopupPostionDJKey(type, positionId), tableId, Integer.class,
						RedisKeyGenerator.Popup.selector);

				clicks = clicks == null ? 0 : clicks;

				ctrNow = clicks.doubleValue() / views.doubleValue();
			}

			// A pooled connection is borrowed for each position and its database is selected
			// before the sorted set is written; close hands the connection back to the pool.
			Jedis jedis = jedisPool.getResource();
			
			try {
				jedis.select(RedisKeyGenerator.Popup.selector);
				jedis.zadd(RedisKeyGenerator.Popup.gePopupPostionCTRKey(type, positionId).generateKey(), ctrNow,
						tableId);
			} finally {
				if (null != jedis) {
					jedis.close();
				}
			}
		}
	}

	/**
	 * 删除ctr
	 */
	protected void deleteCTRRelation(String type, String tableId, List<String> positionIds, JedisPool jedisPool) {
		// One connection serves all positions; removing an absent table id does nothing, and blank
		// ids are not filtered here.
		Jedis jedis = jedisPool.getResource();

		try {
			jedis.select(RedisKeyGenerator.Popup.selector);
			for (String positionId : positionIds) {
				jedis.zrem(RedisKeyGenerator.Popup.gePopupPostionCTRKey(type, positionId).generateKey(), tableId);
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}

	}

}
