/*
 * Publishes a report message to RabbitMq when the connection flag is set. Otherwise it caches the
 * message in Redis if the Redis switch is on, and otherwise fails with JxlsClientException.
 */
package com.ralvalor.jxlsclient.util;

import com.rabbitmq.client.MessageProperties;
import com.ralvalor.jxlsclient.bean.common.Consts;
import com.ralvalor.jxlsclient.exception.JxlsClientException;
import com.ralvalor.jxlsclient.handler.ReportLogRedisCacheHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类名：SendMsgToRabbitMqUtil
 * 描述：上报日志消息到RabbitMq，未连接时缓存到redis
 */
public class SendMsgToRabbitMqUtil {

    private static final Logger logger = LoggerFactory.getLogger(SendMsgToRabbitMqUtil.class);

    /**
     * 功能描述：发送消息到默认exchange，routingKey即队列名称
     *
     * @param routingKey 路由key
     * @param message    消息内容
     */
    public static void sendMessage(String routingKey, String message) throws IOException, JxlsClientException {
        // Both flags are read on every call, so a dropped connection moves later messages to Redis
        // without a restart.
        if (Consts.rabbitMqConnnectionSuccess) {
            // The default exchange routes by queue name, so the queue named by routingKey must
            // already be declared. An IOException here propagates, and the message is then not
            // cached.
            RabbitMqInit.getInstance().getChannel().basicPublish("", routingKey, MessageProperties.PERSISTENT_TEXT_PLAIN,
                    message.getBytes(StandardCharsets.UTF_8));
        } else if (Consts.switchRedis) {
            logger.debug("RabbitMq未连接，缓存到redis，routingKey:【{}】", routingKey);
            ReportLogRedisCacheHandler.cacheMessage(routingKey, message);
        } else {
            throw new JxlsClientException("RabbitMq未连接且未开启redis缓存，上报失败，routingKey:" + routingKey);
        }
    }
}
