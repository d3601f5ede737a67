/*
 * Tests the RabbitMq wrapper against a local broker. It covers connecting by host and port or by a
 * comma-separated address list, and failing quickly on an unreachable port. It also covers
 * rejecting a list with no usable entry and recovering after the broker drops the connection.
 * Finally, it declares, binds and removes queues and exchanges even after the channel was closed.
 */
package com.ralvalor.jxlsclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.impl.AMQConnection;
import com.ralvalor.jxlsclient.TestServers;
import com.ralvalor.jxlsclient.bean.common.Consts;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class RabbitMqInitTest {

    private static final String QUEUE = "jxlsclient.test.queue";

    private static final String EXCHANGE = "jxlsclient.test.exchange";

    private final RabbitMqInit rabbitMqInit = RabbitMqInit.getInstance();

    @Test
    void initConnectsThroughValidEntriesAndClearsStateOnReinit() throws Exception {
        rabbitMqInit.init(TestServers.HOST, 5672, "guest", "guest");
        assertTrue(Consts.rabbitMqConnnectionSuccess);
        rabbitMqInit.declareQueue(QUEUE, false);
        rabbitMqInit.getChannel().close();

        // The first two entries are unusable, so the client is expected to skip them and connect
        // through the last one.
        rabbitMqInit.init("bad,999.1.1.1:5672," + TestServers.HOST + ":5672", "guest", "guest");
        assertTrue(Consts.rabbitMqConnnectionSuccess);
        rabbitMqInit.declareQueue(QUEUE, false);
        rabbitMqInit.removeQueue(QUEUE);

        long start = System.currentTimeMillis();
        // Port 1 is expected to refuse the connection; init must clear the flag and return within
        // 5 seconds.
        rabbitMqInit.init(TestServers.HOST, 1, "guest", "guest");
        assertFalse(Consts.rabbitMqConnnectionSuccess);
        assertTrue(System.currentTimeMillis() - start < 5000);

        try {
            // With no usable entry at all, init is expected to throw a RuntimeException rather
            // than only clearing the flag.
            rabbitMqInit.init("bad,999.1.1.1:5672", "guest", "guest");
            fail("init accepted no valid ip:port");
        } catch (RuntimeException e) {
            // 没有可用的连接地址
        }
    }

    @Test
    void brokerClosingTheConnectionClearsTheFlagUntilRecovered() throws Exception {
        TestServers.configure();
        // The client connection's local port is the peer_port the broker lists, which picks it out
        // among other connections.
        String localPort = String.valueOf(((AMQConnection) rabbitMqInit.getChannel().getConnection()).getLocalPort());
        for (String line : TestServers.rabbitmqctl("-q", "-s", "list_connections", "pid", "peer_port").split("\n")) {
            // Each line is expected to hold a pid and a peer port split by a tab; lines of another
            // shape fail the length check and are skipped.
            String[] pidPort = line.trim().split("\t");
            if (pidPort.length == 2 && pidPort[1].equals(localPort)) {
                TestServers.rabbitmqctl("-q", "close_connection", pidPort[0], "jxlsclient test");
            }
        }
        long start = System.currentTimeMillis();
        // Waits up to 5 seconds for the client to notice that the broker closed the connection.
        while (Consts.rabbitMqConnnectionSuccess && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(100);
        }
        assertFalse(Consts.rabbitMqConnnectionSuccess);
        // Both loops measure from the same start, so recovery gets up to 20 seconds in total, not
        // 20 more.
        while (!Consts.rabbitMqConnnectionSuccess && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(100);
        }
        assertTrue(Consts.rabbitMqConnnectionSuccess);
        // Using the channel again shows recovery produced a working connection.
        rabbitMqInit.declareQueue(QUEUE, false);
        rabbitMqInit.removeQueue(QUEUE);
    }

    @Test
    void boundQueueReceivesExchangeMessagesUntilRemoved() throws Exception {
        TestServers.configure();
        rabbitMqInit.declareExchange(EXCHANGE, "direct");
        // 应用关闭通道后，各方法重新创建通道
        rabbitMqInit.getChannel().close();
        rabbitMqInit.declareQueue(QUEUE);
        rabbitMqInit.getChannel().close();
        rabbitMqInit.bindRouting(EXCHANGE, QUEUE, "test.key");
        try {
            // Published on the test's own channel, so only the exchange binding can route the
            // message to the queue.
            TestServers.channel().basicPublish(EXCHANGE, "test.key", MessageProperties.TEXT_PLAIN,
                    "hello".getBytes(StandardCharsets.UTF_8));
            assertEquals("hello", TestServers.body(TestServers.poll(QUEUE)));
        } finally {
            rabbitMqInit.getChannel().close();
            rabbitMqInit.removeQueue(QUEUE);
            rabbitMqInit.getChannel().close();
            rabbitMqInit.removeExchange(EXCHANGE);
        }
        try {
            // A passive declare of a missing queue or exchange fails with IOException, which
            // confirms the removal.
            TestServers.channel().queueDeclarePassive(QUEUE);
            fail("queue not removed");
        } catch (IOException e) {
            // removed
        }
        try {
            TestServers.channel().exchangeDeclarePassive(EXCHANGE);
            fail("exchange not removed");
        } catch (IOException e) {
            // removed
        }
    }
}
