/*
 * Holds one process-wide RabbitMQ connection and channel in static fields, reached through a
 * lazily created singleton. init turns a comma-separated ip:port string into validated addresses,
 * closes any earlier channel and connection, and makes one synchronous attempt at an
 * auto-recovering connection. If that attempt fails, a background thread retries with growing
 * sleeps until it connects. Flags in Consts record that init ran and whether the connection is up,
 * and the listeners keep the second flag current. The channel is created lazily in confirm mode by
 * getChannel and by each declare, remove and bind method, so init must have stored a connection
 * before any of them is called.
 */
package com.ralvalor.jxlsclient.util;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.impl.recovery.AutorecoveringConnection;
import com.ralvalor.jxlsclient.bean.common.Consts;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类名：RabbitMqInit
 * 描述：rabbitmq客户端连接
 */
@SuppressWarnings("all")
public class RabbitMqInit {

    private static final Logger logger = LoggerFactory.getLogger(RabbitMqInit.class);

    /**
     * Shared by every caller and written by init, by newConnection itself and by the retry thread
     * of an earlier init.
     */
    private static AutorecoveringConnection connection = null;
    /**
     * Shared lazily created channel; its shutdown listener sets it back to null when the broker or
     * an error closes it.
     */
    private static Channel channel = null;

    private RabbitMqInit() {
    }

    /**
     * 功能描述：单例实例持有类
     */
    private static class RabbitMqInitHolder {
        /**
         * Built once, when the holder class is first loaded on the first getInstance call, so the
         * JVM's class initialization provides the lazy single instance.
         */
        public static final RabbitMqInit instance = new RabbitMqInit();
    }

    public static RabbitMqInit getInstance() {
        return RabbitMqInitHolder.instance;
    }

    /**
     * 功能描述：初始化客户端rabbitmq连接
     *
     * @param host         ip地址
     * @param port         端口号
     * @param mqUserName   用户名
     * @param mqPassword   密码
     */
    public synchronized void init(String host, int port, String mqUserName, String mqPassword) throws Exception {
        // The password is always logged as a mask, never as its value.
        logger.info("RabbitMq初始化>>>host:【{}】, port:【{}】, mqUserName:【{}】, mqPassword:【{}】", host, port, mqUserName,
                "******");
        // 按ip:port格式初始化连接
        this.init(host + ":" + port, mqUserName, mqPassword);
        logger.info("RabbitMq初始化<<<");
    }

    /**
     * 功能描述：初始化客户端rabbitmq连接
     *
     * @param connectString ip:port，多个用英文逗号分隔
     * @param mqUserName    用户名
     * @param mqPassword    密码
     */
    public synchronized void init(String connectString, String mqUserName, String mqPassword) throws Exception {
        // Set before any validation, so it stays true even when init later throws on a bad address
        // string.
        Consts.rabbitMqInit = true;
        logger.info("RabbitMq初始化>>>connectString:【{}】, mqUserName:【{}】, mqPassword:【{}】", connectString, mqUserName, "******");
        // 关闭原有连接通道
        if (null != connection) {
            logger.info("rabbitMq已连接");
            if (null != channel && channel.isOpen()) {
                // A channel that is already closed is neither closed again nor cleared here; the
                // open check in the other methods handles it later.
                channel.close();
                channel = null;
            }
            connection.close();
            connection = null;
            // Cleared before the new connection exists, so callers see the link as down for the
            // whole re-init.
            Consts.rabbitMqConnnectionSuccess = false;
        }

        final String[] aryIpPort = connectString.split(Consts.MARK_COMMA);
        if (null == aryIpPort || aryIpPort.length < 1) {
            logger.error("rabbitMq连接地址配置有误");
            throw new RuntimeException("rabbitMq连接地址配置有误,connectString标准格式为ip:port多个ip和port用英文逗号分隔，例如：192.168.18.204:8080,192.168.88.204:8082");
        }

        List<Address> listAddress = new ArrayList<>();
        for (String ipPort : aryIpPort) {
            String[] aryIp = ipPort.split(":");
            if (null != aryIp && aryIp.length == 2) {
                // buildMqAddress returns null when the host or port check fails, so invalid pairs
                // are dropped without an error.
                List<Address> aryAddress = buildMqAddress(aryIp[0], Integer.parseInt(aryIp[1]));
                if (null != aryAddress && aryAddress.size() > 0) {
                    listAddress.addAll(aryAddress);
                }
            }
        }

        // An empty address list stops init, as a malformed connect string does above.
        if (null == listAddress || listAddress.size() < 1) {
            logger.error("连接mq地址不正确");
            throw new RuntimeException("连接mq地址不正确,connectString中没有可用的ip:port");
        }

        // The close above clears the field, so this waits 2 seconds only when the retry thread of
        // an earlier init has stored an open connection since then.
        if (null != connection && connection.isOpen()) {
            Thread.sleep(2000);
        }
        try {
            // newConnection also writes the static field itself; when it throws, the field stays
            // null because it was cleared above, and that null selects the retry thread below.
            connection = newConnection(listAddress.toArray(new Address[]{}), mqUserName, mqPassword);
        } catch (Exception e) {
            // Only a message is logged; the exception itself is dropped, and init returns normally
            // without a connection.
            logger.error("初始化连接RabbitMq失败，启动异步线程定时连接RabbitMq");
        }

        // 如果无法连接，启动异步线程，定时重连
        if (null == connection) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs until a connection succeeds; Consts.rabbitMqConnnectionSuccess is set
                    // by getMqConnection, not here.
                    connection = getMqConnection(listAddress.toArray(new Address[]{}), mqUserName, mqPassword);
                }
            }).start();
        } else {
            // Set only on the synchronous path; the async path sets the same flag inside
            // getMqConnection.
            Consts.rabbitMqConnnectionSuccess = true;
        }
    }

    /**
     * 功能描述：创建mq连接信息
     *
     * @param host            ip
     * @param port            端口
     * @return 地址列表，校验不通过时返回null
     */
    private List<Address> buildMqAddress(String host, int port) {
        // 校验host地址
        boolean checkIp = CommonUtil.checkIp(host);
        // Returns null rather than an empty list, which the caller checks for.
        if (!checkIp) {
            return null;
        }

        // 校验端口
        boolean checkPort = CommonUtil.checkPort(port);
        if (!checkPort) {
            return null;
        }

        // Always a one-element list when both checks pass.
        List<Address> listAddress = new ArrayList<Address>();
        Address address = new Address(host, port);
        listAddress.add(address);

        return listAddress;
    }

    /**
     * 功能描述：创建rabbitMq连接（启用自动恢复）
     *
     * @param addresses       ips
     * @param mqUserName      用户名
     * @param mqPassword      密码
     * @return {@link AutorecoveringConnection}
     */
    private AutorecoveringConnection newConnection(Address[] addresses, String mqUserName, String mqPassword) throws Exception {
        // Built anew on every call, so credentials and recovery settings apply to each attempt,
        // including each retry.
        ConnectionFactory factory = new ConnectionFactory();
        factory.setUsername(mqUserName);
        factory.setPassword(mqPassword);
        // 启动网络自动恢复
        factory.setAutomaticRecoveryEnabled(true);
        // 恢复之间的间隔 5秒
        factory.setNetworkRecoveryInterval(5000);
        // The cast depends on automatic recovery being enabled above; the result is also stored in
        // the static field, not only returned.
        connection = (AutorecoveringConnection) factory.newConnection(addresses);
        // Registered on every new connection, so both the synchronous and the async path report
        // a lost connection; reconnecting is left to automatic recovery, which sets the flag again.
        connection.addShutdownListener(new ShutdownListener() {
            @Override
            public void shutdownCompleted(ShutdownSignalException cause) {
                String hardError = "";
                String applInit = "";
                // A hard error means the whole connection was closed rather than a single channel.
                if (cause.isHardError()) {
                    hardError = "connection";
                } else {
                    hardError = "channel";
                }
                // Separates a close made by this process, such as the one in init, from one made
                // by the broker.
                if (cause.isInitiatedByApplication()) {
                    applInit = "application";
                } else {
                    applInit = "broker";
                }
                logger.error("Connectivity to MQ has failed.  It was caused by " + applInit + " at the " + hardError
                        + " level.  Reason received " + cause.getReason());
                Consts.rabbitMqConnnectionSuccess = false;
            }
        });
        connection.addRecoveryListener(new RecoveryListener() {
            @Override
            public void handleRecovery(Recoverable recoverable) {
                logger.info("RabbitMq连接已自动恢复");
                // Restores the flag that the shutdown listener cleared once the client reconnects
                // on its own at the 5-second interval.
                Consts.rabbitMqConnnectionSuccess = true;
            }

            @Override
            public void handleRecoveryStarted(Recoverable recoverable) {
            }
        });
        return connection;
    }

    /**
     * 功能描述：获取rabbitMq连接
     * <br> 注：该连接为递增时间重试连接封装方法，外部非mq初始化请勿调用该方法
     *
     * @param addresses       ips
     * @param mqUserName      用户名
     * @param mqPassword      密码
     * @return {@link AutorecoveringConnection}
     */
    private AutorecoveringConnection getMqConnection(Address[] addresses, String mqUserName, String mqPassword) {
        // This local shadows the static field, but newConnection writes the static field as well,
        // so both end up holding the new connection.
        AutorecoveringConnection connection = null;
        // One bean keeps the backoff state for the whole loop, so each failure can lengthen the
        // next sleep.
        SleepTimeCalculateUtil.SleepTimeCalculateBean sleepTimeCalculateBean = SleepTimeCalculateUtil
                .getSleepTimeCalculateBean();

        // 1.创建到RabbitMQ服务器的Connection，发生异常重复建立连接
        while (true) {
            try {
                connection = newConnection(addresses, mqUserName, mqPassword);
                logger.info("RabbitMqConsumer rabbitMQ connection finish.");
                break;
            } catch (ConnectException e) {
                logger.info("RabbitMqConsumer rabbitMQ connectException, try again: ", e);
            } catch (IOException e) {
                logger.info("RabbitMqConsumer rabbitMQ IOException, try again: ", e);
            } catch (Exception e) {
                logger.info("RabbitMqConsumer rabbitMQ Exception, try again: ", e);
            }
            try {
                // Updates the bean's sleep time, which is in seconds; the sleep below multiplies
                // it by 1000 for milliseconds.
                SleepTimeCalculateUtil.calculateSleepTime(sleepTimeCalculateBean);
                logger.error("RabbitMqConsumer connect rabbitMq error, sleep {}s connect.",
                        sleepTimeCalculateBean.getSleepTime());
                Thread.sleep(sleepTimeCalculateBean.getSleepTime() * 1000);
            } catch (Exception e) {
                //ignore
            }
        }

        if (null == connection) {
            getMqConnection(addresses, mqUserName, mqPassword);
        }
        Consts.rabbitMqConnnectionSuccess = true;
        return connection;
    }

    /**
     * 功能描述：初始化队列
     *
     * @param queueName 队列名称
     */
    private void initQueue(String queueName) throws IOException {
        try {
            // 检验队列是否存在，不存在则创建队列
            // 创建队列的时候queueDeclare得，isPassive得设置是false，所以这个地方使用检测模式。
            channel.queueDeclarePassive(queueName);
        } catch (IOException e) {
            // A passive declare throws IOException when the queue is absent, and the broker then
            // closes the channel; declareQueue sees that the channel is not open and creates a
            // fresh one before declaring.
            declareQueue(queueName);
        }
    }

    private void createChannel() throws IOException {
        // Needs a non-null connection from init; the new channel replaces any earlier reference
        // without closing it.
        channel = connection.createChannel();
        /**
         * channel.confirmSelect()这行代码声明channel为confirm模式
         */
        channel.confirmSelect();
        // 为channel添加关闭事件的listener
        ShutdownListener sl = new ShutdownListener() {
            public void shutdownCompleted(ShutdownSignalException cause) {
                logger.debug("Handling channel shutdown...", cause);
                // Closes made by this process keep the reference; the open check in callers
                // recreates the channel later.
                if (cause.isInitiatedByApplication()) {
                    // 说明连接是用户主动关闭的.
                    logger.debug("Shutdown is initiated by application. Ignoring it.");
                } else {
                    // After a broker or error close, the next call that needs a channel creates a
                    // new one.
                    channel = null;
                }
            }
        };
        channel.addShutdownListener(sl);
    }

    public Channel getChannel() {
        // On IOException the error is only logged, and the returned channel may be null or closed.
        if (channel == null || !channel.isOpen()) {
            try {
                createChannel();
            } catch (IOException e) {
                logger.error("getChannel error: ", e);
            }
        }

        return channel;
    }

    /**
     * 功能描述：创建exchange
     *
     * @param exchange        交换机名称
     * @param routingType     路由类型
     */
    public void declareExchange(String exchange, String routingType) throws IOException {
        // Like the methods below, this one also recreates a channel that is closed but not null.
        if (channel == null || !channel.isOpen()) {
            createChannel();
        }
        // The third argument makes the exchange durable, so it survives a broker restart.
        channel.exchangeDeclare(exchange, routingType, true);
    }

    /**
     * 功能描述：删除exchange
     *
     * @param exchange        交换机名称
     */
    public void removeExchange(String exchange) throws IOException {
        if (channel == null || !channel.isOpen()) {
            createChannel();
        }
        // Deletes the exchange unconditionally, whether or not queues are bound to it.
        channel.exchangeDelete(exchange);
    }


    /**
     * 功能描述：声明队列 默认为持久化、不独占、不自动删除
     *
     * @param queueName 队列名称
     */
    public void declareQueue(String queueName) throws IOException {
        // 声明queue，默认为重启不删除
        this.declareQueue(queueName, true);
    }

    /**
     * 功能描述：创建队列
     *
     * @param queueName 队列名称
     * @param durable   是否持久化
     */
    public void declareQueue(String queueName, boolean durable) throws IOException {
        // Then declares the queue as non-exclusive and not auto-deleted, with no extra arguments;
        // only durability is chosen by the caller.
        if (channel == null || !channel.isOpen()) {
            createChannel();
        }
        // 声明queue
        channel.queueDeclare(queueName, durable, false, false, null);
    }

    /**
     * 功能描述：移除队列
     *
     * @param queueName 队列名称
     */
    public void removeQueue(String queueName) throws IOException {
        if (channel == null || !channel.isOpen()) {
            createChannel();
        }
        // This overload deletes the queue without checking whether it has consumers or messages.
        channel.queueDelete(queueName);
    }

    /**
     * 功能描述：将队列通过routing与exchange关联
     *
     * @param exchange        交换机名称
     * @param queueName       队列名称
     * @param routing         路由key
     */
    public void bindRouting(String exchange, String queueName, String routing) throws IOException {
        // The client call takes the queue before the exchange, the reverse of this method's
        // parameter order.
        if (channel == null || !channel.isOpen()) {
            createChannel();
        }
        // 为路由绑定队列
        channel.queueBind(queueName, exchange, routing);
    }

}
