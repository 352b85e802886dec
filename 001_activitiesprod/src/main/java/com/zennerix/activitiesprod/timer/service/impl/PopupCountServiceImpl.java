/*
 * Computes click-through rates for popups per position and stores them as scores in Redis sorted
 * sets. countPopupCTR runs two MongoDB aggregations, over a short and a long time window, that
 * count views and clicks keyed by appkey-business-scene-popupId. It then hands the work to a
 * shared four-thread pool: one task for ticket-type popups walks the long-window map, and one task
 * runs per non-ticket popup and position, taken from the Redis popup and relation hashes. Each
 * task uses the aggregated counts when their views reach the exposure threshold, and otherwise
 * falls back to per-position view and click counters kept in Redis hashes. Both maps are built
 * before any task is submitted, and the tasks only read them.
 */
package com.zennerix.activitiesprod.timer.service.impl;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator;
import com.zennerix.activitiesprod.dal.mongo.dao.PopupConutDao;
import com.zennerix.activitiesprod.dal.mongo.vo.PopupCount;
import com.zennerix.activitiesprod.model.constant.Constant;
import com.zennerix.activitiesprod.model.so.popup.PopupRedisSo;
import com.zennerix.activitiesprod.timer.service.PopupCountService;
import com.zennerix.activitiesprod.timer.service.UpdaterExtender;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;
import com.mongodb.DBObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisPool;

@Component("popupCountService")
public class PopupCountServiceImpl implements PopupCountService {
	private static final Logger LOGGER = LoggerFactory.getLogger(PopupCountServiceImpl.class);

	/**
	 * Minimum number of views a count needs before its clicks/views ratio is used. Below it, the
	 * code falls back to the Redis counters or skips the popup.
	 */
	@Value("${popup.default.exposure:200}")
	private int exposure;

	/**
	 * Fallback score written for ticket popups whose Redis view counter is missing or under the
	 * exposure threshold; only TicketPopupCountRunnable reads it.
	 */
	@Value("${popup.default.ctr:0.9}")
	private double ctr;

	@Autowired
	@Qualifier("jedisFetcher")
	private Fetcher fetcher;

	@Autowired
	@Qualifier("jedisUpdater")
	private Updater updater;

	@Autowired
	private UpdaterExtender updaterExtender;

	@Autowired
	private PopupConutDao popupConutDao;

	/**
	 * Static, so every instance and every run shares one pool of four threads. Tasks queue without
	 * bound while all four threads are busy, and countPopupCTR returns before they finish.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(4);

	@Override
	public void countPopupCTR() {
		long start = System.currentTimeMillis();
		// Both aggregations run on the calling thread before any task is queued. With the offsets
		// -10 and -32, the two maps cover the last ten and thirty-two hours.
		Map<String, PopupCount> popMap2 = popupCount(-10);
		Map<String, PopupCount> popMap24 = popupCount(-32);
		LOGGER.info("Refreshed cache in {} ms", System.currentTimeMillis() - start);

		// Ticket popups are handled as one task over the whole map, which is why the loop below
		// skips them.
		executorService.execute(new TicketPopupCountRunnable(popMap2, popMap24, ctr));

		// 统计非票票弹窗
		Map<String, PopupRedisSo> soMap = fetcher.hfetchallWithSelector(RedisKeyGenerator.Popup.gePopupRedisSoKey(),
				PopupRedisSo.class, RedisKeyGenerator.Popup.selector);
		@SuppressWarnings("unchecked")
		Map<String, List> relationMap = fetcher.hfetchallWithSelector(RedisKeyGenerator.Popup.gePopupPostionRelationKey(),
				List.class, RedisKeyGenerator.Popup.selector);
		// Nothing is queued for non-ticket popups when either the relation hash or the popup hash
		// is empty or absent. The ticket task above is submitted either way.
		if (relationMap != null && relationMap.size() != 0) {
			if (soMap == null || soMap.size() == 0) {
				return;
			}
			for (String popupId : relationMap.keySet()) {
				PopupRedisSo so = soMap.get(popupId);
				@SuppressWarnings("unchecked")
				List<String> bus = relationMap.get(popupId);
				if (null == so || so.getPopupType().equals(Constant.PopupType.TICKET.getValue()) || bus.isEmpty()) {
					continue;
				}
				for (String positionId : bus) {
					// Lookups hit only when positionId holds the appkey-business part and the
					// popup type equals the scene. For example, position "a-b", type 1 and popup
					// "p" look up "a-b-1-p". Either count may be null and is passed on as it is.
					String popKey = positionId + "-" + so.getPopupType() + "-" + popupId;

					PopupCount count = popMap2.get(popKey);
					PopupCount count24 = popMap24.get(popKey);
					executorService.execute(
							new PopupCountRunnable(positionId, so.getPopupType(), popupId, count, count24));
				}
			}
		}
	}

	/**
	 * 统计指定小时偏移以来各广告位弹窗的曝光与点击数
	 * 
	 * @param hour 相对当前时间的小时偏移
	 * @return 以 "appkey-business-scene-popupId" 为键的统计结果
	 */
	private Map<String, PopupCount> popupCount(Integer hour) {
		// Matches records from scenes '0' and '1' that carry a popupId and a clicktime at or after
		// the cutoff, and groups them per appkey, business, scene and popupId. Records with
		// modeltype 6 are counted as views and those with modeltype 7 as clicks. The project stage
		// flattens the group id into the fields read below.
		String command = "{ \"aggregate\" : \"countAwradmsgDetail2\" , \"pipeline\" : [ { \"$match\" : { \"scene\" : { \"$in\" : [ '1' , '0']},\"popupId\":{\"$exists\":true} , \"clicktime\" : { \"$gte\" : { \"$date\" : '"
				+ getTimeByHour(hour)
				+ "'}}}} , { \"$group\" : { \"_id\" : { \"appkey\" : \"$appkey\" , \"business\" : \"$business\" , \"scene\" : \"$scene\", \"popupId\" : \"$popupId\"} , \"views\" : {        \"$sum\": {            \"$cond\": {                \"if\": {\"$eq\": [\"$modeltype\", 6]}, \"then\": 1, \"else\": 0            }        }    } , \"clicks\" : {        \"$sum\": {            \"$cond\": {                \"if\": {\"$eq\": [\"$modeltype\", 7]}, \"then\": 1, \"else\": 0            }        }    }}} , { \"$project\" : { \"_id\":0,\"appkey\" : \"$_id.appkey\" , \"business\" : \"$_id.business\" , \"scene\" : \"$_id.scene\", \"popupId\" : \"$_id.popupId\" , \"views\" : 1 , \"clicks\" : 1}}]}";

		Iterable<DBObject> resultSet = popupConutDao.commandResult(command);

		Map<String, PopupCount> popMap = new HashMap<>();
		for (DBObject ob : resultSet) {
			// The key joins the four group fields with hyphens. TicketPopupCountRunnable splits it
			// on hyphens and needs exactly four non-blank parts, so any field containing a hyphen
			// makes its entry unusable there.
			popMap.put(ob.get("appkey").toString() + "-" + ob.get("business").toString() + "-"
					+ ob.get("scene").toString() + "-" + ob.get("popupId").toString(),
					new PopupCount(Integer.valueOf(ob.get("views").toString()),
							Integer.valueOf(ob.get("clicks").toString())));
		}

		// Same pipeline for scene '2', counting modeltype 3 as views and modeltype 4 as clicks.
		String stayCommand = "{ \"aggregate\" : \"countAwradmsgDetail2\" , \"pipeline\" : [ { \"$match\" : { \"scene\" : { \"$in\" : [ '2']},\"popupId\":{\"$exists\":true} , \"clicktime\" : { \"$gte\" : { \"$date\" : '"
				+ getTimeByHour(hour)
				+ "'}}}} , { \"$group\" : { \"_id\" : { \"appkey\" : \"$appkey\" , \"business\" : \"$business\" , \"scene\" : \"$scene\", \"popupId\" : \"$popupId\"} , \"views\" : {        \"$sum\": {            \"$cond\": {                \"if\": {\"$eq\": [\"$modeltype\", 3]}, \"then\": 1, \"else\": 0            }        }    } , \"clicks\" : {        \"$sum\": {            \"$cond\": {                \"if\": {\"$eq\": [\"$modeltype\", 4]}, \"then\": 1, \"else\": 0            }        }    }}} , { \"$project\" : { \"_id\":0,\"appkey\" : \"$_id.appkey\" , \"business\" : \"$_id.business\" , \"scene\" : \"$_id.scene\", \"popupId\" : \"$_id.popupId\" , \"views\" : 1 , \"clicks\" : 1}}]}";

		Iterable<DBObject> stayResultSet = popupConutDao.commandResult(stayCommand);

		// The two queries cover different scenes, so these entries add to the map and never
		// overwrite entries from the first query.
		for (DBObject ob : stayResultSet) {
			popMap.put(ob.get("appkey").toString() + "-" + ob.get("business").toString() + "-"
					+ ob.get("scene").toString() + "-" + ob.get("popupId").toString(),
					new PopupCount(Integer.valueOf(ob.get("views").toString()),
							Integer.valueOf(ob.get("clicks").toString())));
		}

		return popMap;
	}

	private static String getTimeByHour(int hour) {
		Calendar calendar = Calendar.getInstance();

		// The lenient Calendar carries an hour below zero into earlier days. At 03:20 with -10 the
		// hour becomes -7, which resolves to 17:20 on the previous day. Minutes, seconds and
		// milliseconds keep their current values.
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + hour);

		// Formatted in the JVM's default time zone; the Z in the pattern is a literal character.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(calendar.getTime());
	}

	class PopupCountRunnable implements Runnable {

		private String positionId;
		private Integer type;
		private String popupId;
		private PopupCount count2;
		private PopupCount count24;

		public PopupCountRunnable(String positionId, Integer type, String popupId, PopupCount count2,
				PopupCount count24) {
			super();
			this.positionId = positionId;
			this.type = type;
			this.popupId = popupId;
			this.count2 = count2;
			this.count24 = count24;
		}

		@Override
		public void run() {
			String typeLabel = Constant.PopupType.findLabel(type);
			double ctr = 0;
			JedisPool jedisPool = (JedisPool) fetcher.getClientOriginal();
			// The short window wins when it has at least exposure views; otherwise the long window
			// is tried. With exposure 200, a short window of 150 views and a long window of 400
			// views with 40 clicks give 0.1.
			if (count2 != null && count2.getViews() >= exposure) {
				ctr = count2.getClicks().doubleValue() / count2.getViews().doubleValue();
			} else if (count24 != null && count24.getViews() >= exposure) {
				ctr = count24.getClicks().doubleValue() / count24.getViews().doubleValue();
			} else {
				// No score is written when the Redis views are missing or below exposure, or the
				// clicks are missing, so any earlier score for this popup stays as it was.
				Integer views = fetcher.hfetchWithSelector(
						RedisKeyGenerator.Popup.gePopupPostionBGKey(typeLabel, positionId), popupId, Integer.class,
						RedisKeyGenerator.Popup.selector);
				if (views == null || views < exposure) {
					return;
				}
				Integer clicks = fetcher.hfetchWithSelector(
						RedisKeyGenerator.Popup.gePopupPostionDJKey(typeLabel, positionId), popupId, Integer.class,
						RedisKeyGenerator.Popup.selector);
				if (clicks == null) {
					return;
				}
				ctr = clicks.doubleValue() / views.doubleValue();
			}
			// ZADD on the position's CTR sorted set in the selected database replaces the score of
			// an existing member.
			updaterExtender.zaddWithSelector(jedisPool,
					RedisKeyGenerator.Popup.gePopupPostionCTRKey(typeLabel, positionId).generateKey(), ctr, popupId,
					RedisKeyGenerator.Popup.selector);
		}
	}

	/**
	 * Visits only keys in the long-window map, so popups that appear only in the short-window map
	 * get no score.
	 */
	class TicketPopupCountRunnable implements Runnable {

		private Map<String, PopupCount> count2;
		private Map<String, PopupCount> count24;
		private double defaultCtr;

		public TicketPopupCountRunnable(Map<String, PopupCount> count2, Map<String, PopupCount> count24,
				double defaultCtr) {
			super();
			this.count2 = count2;
			this.count24 = count24;
			this.defaultCtr = defaultCtr;
		}

		@Override
		public void run() {
			String type = Constant.PopupType.TICKET.getLabel();
			JedisPool jedisPool = (JedisPool) fetcher.getClientOriginal();
			// A single try wraps the whole loop, so an exception on one key is logged once and the
			// remaining keys are abandoned.
			try {
				for (String key : count24.keySet()) {
					double ctr = defaultCtr;
					String[] info = key.split("-");
					// Only keys with exactly four non-blank parts whose scene part equals the
					// ticket type value go on. The position is the first two parts and the popupId
					// is the fourth.
					if (4 == info.length && StringUtils.isNotBlank(info[0]) && StringUtils.isNotBlank(info[1])
							&& StringUtils.isNotBlank(info[2]) && StringUtils.isNotBlank(info[3])
							&& (Constant.PopupType.TICKET.getValue() + "").equals(info[2])) {
						PopupCount popupCount24 = count24.get(key);
						String positionId = info[0] + "-" + info[1];
						String popupId = info[3];
						// When the long window is under exposure, the Redis counters decide, and a
						// score is always written: defaultCtr if the views are missing or low, 0
						// if the clicks are missing, otherwise clicks/views.
						if (null == popupCount24.getViews() || popupCount24.getViews() < exposure) {
							Integer views = fetcher.hfetchWithSelector(
									RedisKeyGenerator.Popup.gePopupPostionBGKey(type, positionId), popupId,
									Integer.class, RedisKeyGenerator.Popup.selector);
							if (views == null || views < exposure) {
								ctr = defaultCtr;
							} else {
								Integer clicks = fetcher.hfetchWithSelector(
										RedisKeyGenerator.Popup.gePopupPostionDJKey(type, positionId), popupId,
										Integer.class, RedisKeyGenerator.Popup.selector);
								if (clicks == null) {
									ctr = 0;
								} else {
									ctr = clicks.doubleValue() / views.doubleValue();
								}
							}
							updaterExtender.zaddWithSelector(jedisPool,
									RedisKeyGenerator.Popup.gePopupPostionCTRKey(type, positionId).generateKey(), ctr,
									popupId, RedisKeyGenerator.Popup.selector);
							continue;
						}
						if (null == popupCount24.getViews() || popupCount24.getViews() < exposure) {
							continue;
						}
						// Here the short window must strictly exceed exposure. With exposure 200,
						// a short window of 200 views and a long window of 500 views with 50
						// clicks give 0.1, taken from the long window.
						PopupCount popupCount2 = count2.get(key);
						if (null != popupCount2 && popupCount2.getViews() != null
								&& popupCount2.getViews() > exposure) {
							double clicks1 = 0;
							// A null click count is treated as zero.
							if (null != popupCount2.getClicks()) {
								clicks1 = popupCount2.getClicks();
							}
							ctr = clicks1 / popupCount2.getViews().doubleValue();
							updaterExtender.zaddWithSelector(jedisPool,
									RedisKeyGenerator.Popup.gePopupPostionCTRKey(type, positionId).generateKey(), ctr,
									popupId, RedisKeyGenerator.Popup.selector);
						} else {
							double clicks1 = 0;
							if (null != popupCount24.getClicks()) {
								clicks1 = popupCount24.getClicks();
							}
							ctr = clicks1 / popupCount24.getViews().doubleValue();
							updaterExtender.zaddWithSelector(jedisPool,
									RedisKeyGenerator.Popup.gePopupPostionCTRKey(type, positionId).generateKey(), ctr,
									popupId, RedisKeyGenerator.Popup.selector);
						}
					}
				}
			} catch (Exception e) {
				LOGGER.error("ticket popup ctr error", e);
			}
		}
	}

	@Override
	@Deprecated
	public void update(int num) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Same hour-offset arithmetic as getTimeByHour, but it returns the Date instead of a formatted
	 * string.
	 */
	private static Date getTimeDateByHour(int hour) {
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + hour);

		return calendar.getTime();
	}

}
