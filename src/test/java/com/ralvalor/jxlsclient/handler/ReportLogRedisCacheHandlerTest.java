/*
 * Tests the Redis fallback. While the RabbitMq flag is down, reports are cached in a Redis list
 * keyed by JedisKeyConst.JXLS_CLIENT_LOG_KEY plus the routing key, but only when the Redis switch
 * is on. The cache consumer later moves these messages to RabbitMq and stops on shutdown. Each
 * test clears the lists and queues for login and one extra routing key, and the flags are reset
 * afterwards.
 */
package com.ralvalor.jxlsclient.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.jxlsclient.TestServers;
import com.ralvalor.jxlsclient.bean.clientlogin.ClientLoginReportBean;
import com.ralvalor.jxlsclient.bean.common.Consts;
import com.ralvalor.jxlsclient.util.JedisKeyConst;
import com.ralvalor.jxlsclient.util.RabbitMqInit;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * RabbitMq未连接时缓存到redis，消费线程再转发到RabbitMq
 */
public class ReportLogRedisCacheHandlerTest {

    /**
     * A routing key outside BizModuleEnum, registered with putRedisQueue to show that the consumer
     * handles added keys.
     */
    private static final String EXTRA = "jxlsclient.test.extra";

    private static final String[] ROUTING_KEYS = {"login", EXTRA};

    /**
     * JUnit creates a new test instance per method by default, so each test gets its own Redis
     * connection, which restore closes.
     */
    private final Jedis jedis = new Jedis(TestServers.HOST, 6379);

    @BeforeEach
    void configure() throws Exception {
        TestServers.configure();
        clean();
    }

    private void clean() throws Exception {
        for (String routingKey : ROUTING_KEYS) {
            jedis.del(JedisKeyConst.JXLS_CLIENT_LOG_KEY + routingKey);
            RabbitMqInit.getInstance().removeQueue(routingKey);
        }
    }

    @AfterEach
    void restore() throws Exception {
        Consts.switchRedis = false;
        // The Consts flags are static and shared across tests, so they are restored to connected
        // with the switch off.
        Consts.rabbitMqConnnectionSuccess = true;
        clean();
        jedis.close();
    }

    @Test
    void reportIsCachedInRedisOnlyWhenSwitchedOn() throws Exception {
        ClientLoginReportBean bean = new ClientLoginReportBean();
        bean.setUserId("u1");
        bean.setIp("10.0.0.1");
        bean.setLoginType("login");
        Consts.rabbitMqConnnectionSuccess = false;

        Consts.switchRedis = true;
        new ClientLoginReportLogHandler().handler(bean);
        List<String> cached = jedis.lrange(JedisKeyConst.JXLS_CLIENT_LOG_KEY + "login", 0, -1);
        assertEquals(1, cached.size());
        assertTrue(cached.get(0).contains("\"userId\":\"u1\""));

        // With the switch off, the report is neither sent nor cached, so the list must still hold
        // the single earlier entry.
        Consts.switchRedis = false;
        new ClientLoginReportLogHandler().handler(bean);
        assertEquals(1, jedis.llen(JedisKeyConst.JXLS_CLIENT_LOG_KEY + "login"));
    }

    @Test
    void consumerMovesCachedReportsToRabbitMqUntilShutdown() throws Exception {
        ReportLogRedisCacheHandler.putRedisQueue(EXTRA);
        for (String routingKey : ROUTING_KEYS) {
            RabbitMqInit.getInstance().declareQueue(routingKey);
            ReportLogRedisCacheHandler.cacheMessage(routingKey, "{\"key\":\"" + routingKey + "\"}");
        }
        // 第一轮消费时RabbitMq未连接，发送失败的消息留在redis，连接后再发送
        Consts.rabbitMqConnnectionSuccess = false;
        ReportLogRedisCacheHandler.start();
        // Gives the consumer about half a second of running while the flag says disconnected.
        Thread.sleep(500);
        Consts.rabbitMqConnnectionSuccess = true;
        try {
            for (String routingKey : ROUTING_KEYS) {
                assertEquals("{\"key\":\"" + routingKey + "\"}", TestServers.body(TestServers.poll(routingKey)));
                // An empty list shows the consumer removed the message from Redis after sending
                // it.
                assertEquals(0, jedis.llen(JedisKeyConst.JXLS_CLIENT_LOG_KEY + routingKey));
            }
        } finally {
            ReportLogRedisCacheHandler.shutdown();
        }
        Thread.sleep(1000);
        // One second after shutdown, no thread whose name starts with jxlsclient-pool- may still
        // be alive.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(!thread.getName().startsWith("jxlsclient-pool-"), "consumer still running");
        }
    }
}
