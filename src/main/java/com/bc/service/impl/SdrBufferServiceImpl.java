/*
 * Backs the buffer service with Redis hashes: setAttribute and getAttribute write and read one
 * field of the hash named by key, and setExpire puts a time-to-live in seconds on the whole hash.
 */
package com.bc.service.impl;

import com.bc.service.SdrBufferService;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * SdrBufferService在Redis上的实现：每个key一个hash，每个mkey一个字段
 */
public class SdrBufferServiceImpl implements SdrBufferService {
	JedisPool jedisPool;

	public void setJedisPool(JedisPool jedisPool) {
		this.jedisPool = jedisPool;
	}

	public void setAttribute(String key, String mkey, String value) {
		// Try-with-resources closes the borrowed connection, which returns it to the pool even
		// when the command throws.
		try (Jedis jedis = jedisPool.getResource()) {
			jedis.hset(key, mkey, value);
		}
	}

	public String getAttribute(String key, String mkey) {
		try (Jedis jedis = jedisPool.getResource()) {
			// hget gives null when the key or the field is absent.
			return jedis.hget(key, mkey);
		}
	}

	public void setExpire(String key, long seconds) {
		try (Jedis jedis = jedisPool.getResource()) {
			jedis.expire(key, seconds);
		}
	}
}
