package com.ralvalor.jxlsclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.rabbitmq.client.MessageProperties;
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

        rabbitMqInit.init("bad,999.1.1.1:5672," + TestServers.HOST + ":5672", "guest", "guest");
        assertTrue(Consts.rabbitMqConnnectionSuccess);
        rabbitMqInit.declareQueue(QUEUE, false);
        rabbitMqInit.removeQueue(QUEUE);

        long start = System.currentTimeMillis();
        rabbitMqInit.init(TestServers.HOST, 1, "guest", "guest");
        assertFalse(Consts.rabbitMqConnnectionSuccess);
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    void boundQueueReceivesExchangeMessagesUntilRemoved() throws Exception {
        TestServers.configure();
        rabbitMqInit.declareExchange(EXCHANGE, "direct");
        rabbitMqInit.declareQueue(QUEUE);
        rabbitMqInit.bindRouting(EXCHANGE, QUEUE, "test.key");
        try {
            TestServers.channel().basicPublish(EXCHANGE, "test.key", MessageProperties.TEXT_PLAIN,
                    "hello".getBytes(StandardCharsets.UTF_8));
            assertEquals("hello", TestServers.body(TestServers.poll(QUEUE)));
        } finally {
            rabbitMqInit.removeQueue(QUEUE);
            rabbitMqInit.removeExchange(EXCHANGE);
        }
        try {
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
