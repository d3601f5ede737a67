/*
 * Redis connection pool that is built on the first command, behind an eagerly created singleton.
 * The list commands each borrow a pooled connection and give it back when finished.
 */
package com.ralvalor.jxlsclient.util;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * 类名：JedisUtil
 * 描述：Redis操作工具类，连接池按JedisPoolConfigConst的配置在首次使用时创建
 */
public class JedisUtil {

    private static final JedisUtil instance = new JedisUtil();

    private JedisPool jedisPool = null;

    private JedisUtil() {
    }

    public static JedisUtil getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls build only one pool. Host, port and password are read
     * from JedisPoolConfigConst at that moment, so later changes to them have no effect.
     */
    private synchronized Jedis getJedis() {
        if (null == jedisPool) {
            // 密码为空时不做AUTH认证
            String password = CommonUtil.isEmpty(JedisPoolConfigConst.password) ? null : JedisPoolConfigConst.password;
            jedisPool = new JedisPool(new JedisPoolConfig(), JedisPoolConfigConst.host, JedisPoolConfigConst.port,
                    Protocol.DEFAULT_TIMEOUT, password);
        }
        return jedisPool.getResource();
    }

    /**
     * 列表(List)操作
     */
    public class Lists {

        /**
         * Closing the Jedis in try-with-resources returns it to the pool; the result is the list
         * length after the push.
         */
        public long rpush(String key, String... values) {
            try (Jedis jedis = getJedis()) {
                return jedis.rpush(key, values);
            }
        }

        public long llen(String key) {
            try (Jedis jedis = getJedis()) {
                return jedis.llen(key);
            }
        }

        public String lpop(String key) {
            try (Jedis jedis = getJedis()) {
                // Returns null when the list is empty or the key does not exist.
                return jedis.lpop(key);
            }
        }
    }
}
