package com.zennerix.activitiesprod.timer.service.impl;

import com.zennerix.activitiesprod.timer.service.UpdaterExtender;

import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

@Component("updaterExtender")
public class UpdaterExtenderImpl implements UpdaterExtender {

	/**
	 * zadd命令拓展
	 * 
	 * @param jedisPool redis连接对象
	 * @param key       redis缓存key
	 * @param score     操作的分数值
	 * @param member    存储ID
	 * @param selector  库的选择
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void zaddWithSelector(JedisPool jedisPool, String key, double score, String member, int selector) {
		Jedis jedis = jedisPool.getResource();
		try {
			// SELECT affects only this connection, so it must run on the same Jedis instance
			// before zadd.
			jedis.select(selector);
			// ZADD replaces the score of an existing member.
			jedis.zadd(key, score, member);
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}

	}
}
