/*
 * Test helpers that configure the client the way an application would and read RabbitMq directly,
 * outside the client. configure points Redis and RabbitMq at the local host with default
 * credentials. channel, poll and body let a test fetch what the client published.
 */
package com.ralvalor.jxlsclient;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.ralvalor.jxlsclient.bean.common.Consts;
import com.ralvalor.jxlsclient.enums.SystemNameEnum;
import com.ralvalor.jxlsclient.util.JedisPoolConfigConst;
import com.ralvalor.jxlsclient.util.RabbitMqInit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 测试公共方法：按接入方的方式配置客户端，并绕过客户端直接读取RabbitMq
 */
public class TestServers {

    public static final String HOST = "127.0.0.1";

    private static Connection connection = null;

    /**
     * 功能描述：配置redis，连接RabbitMq
     */
    public static void configure() throws Exception {
        Consts.systemName = SystemNameEnum.jxsp.getName();
        JedisPoolConfigConst.host = HOST;
        JedisPoolConfigConst.port = 6379;
        // An empty password makes JedisUtil connect without authentication.
        JedisPoolConfigConst.password = "";
        RabbitMqInit.getInstance().init(HOST, 5672, "guest", "guest");
    }

    /**
     * 功能描述：测试自己的RabbitMq通道
     */
    public static synchronized Channel channel() throws Exception {
        // One connection is shared by all callers and built on first use; each call opens a new
        // channel that the caller must close.
        if (null == connection) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(HOST);
            connection = factory.newConnection();
        }
        return connection.createChannel();
    }

    /**
     * 功能描述：等待最多10秒取出队列的一条消息
     *
     * @return 取出的消息及队列剩余条数
     */
    public static GetResponse poll(String queueName) throws Exception {
        Channel channel = channel();
        try {
            for (int i = 0; i < 100; i++) {
                // autoAck true removes the message from the queue as it is read.
                GetResponse response = channel.basicGet(queueName, true);
                if (null != response) {
                    return response;
                }
                Thread.sleep(100);
            }
            // After 100 tries 100 ms apart, about 10 seconds, null is returned.
            return null;
        } finally {
            channel.close();
        }
    }

    public static String body(GetResponse response) {
        // Decoded as UTF-8 to match the encoding used when publishing.
        return new String(response.getBody(), StandardCharsets.UTF_8);
    }

    /**
     * 功能描述：运行rabbitmqctl
     *
     * @return 标准输出
     */
    public static String rabbitmqctl(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add("rabbitmqctl");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // stderr is merged into stdout and read fully before waiting, so the output is returned
        // whatever the exit status.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }
}
