/*
 * Buffers log reports in Redis lists and drains them to RabbitMQ on a background thread. Each
 * routing key maps to a list key built from a shared prefix; cacheMessage appends to the tail and
 * the consumer started by start pops from the head, so delivery follows arrival order except for
 * messages re-queued after a failed send. Calling start again stops the previous pool first.
 */
package com.ralvalor.jxlsclient.handler;

import com.ralvalor.jxlsclient.enums.BizModuleEnum;
import com.ralvalor.jxlsclient.util.CommonUtil;
import com.ralvalor.jxlsclient.util.JedisKeyConst;
import com.ralvalor.jxlsclient.util.JedisUtil;
import com.ralvalor.jxlsclient.util.JsonUtil;
import com.ralvalor.jxlsclient.util.SendMsgToRabbitMqUtil;
import com.ralvalor.jxlsclient.util.SleepTimeCalculateUtil;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 【ReportLogRedisCacheHandler】日志Handler缓存RabbitMq处理器
 */
public class ReportLogRedisCacheHandler {
    private static final Logger logger = LoggerFactory.getLogger(ReportLogRedisCacheHandler.class);

    /**
     * Single list helper shared by cacheMessage on the producer side and by the consumer thread.
     */
    private static JedisUtil.Lists lists = JedisUtil.getInstance().new Lists();

    /**
     * 存放日志上报的redis的KEY Map
     * Map<routingKey, redis的KEY>
     */
    private static Map<String, String> mapRedisQueue = new ConcurrentHashMap<>();

    private static ExecutorService executorService = null;

    static {
        // 初始化mapRedisQueue
        BizModuleEnum[] aryBizModuleEnum = BizModuleEnum.values();
        // Registers one Redis list per business module code when the class loads, so the consumer
        // has queues to drain before any explicit putRedisQueue call.
        if(null != aryBizModuleEnum){
            for(BizModuleEnum bizModuleEnum : aryBizModuleEnum){
                putRedisQueue(bizModuleEnum.getCode());
            }
        }
    }

    public static void putRedisQueue(String routingKey){
        // cacheMessage uses the same prefix and the consumer strips it again, e.g.
        // routing key "login" maps to "jxls:client:log:login".
        mapRedisQueue.put(routingKey, JedisKeyConst.JXLS_CLIENT_LOG_KEY + routingKey);
    }

    /**
     * 缓存上报信息到redis
     *
     * @param routingKey    上报的routingKey
     * @param message       上报的日志信息字符串化
     */
    public static void cacheMessage(String routingKey, String message){
        // Appends to the tail of the list; only keys present in mapRedisQueue are drained by the
        // consumer, so a message for an unregistered routing key stays in Redis.
        lists.rpush(JedisKeyConst.JXLS_CLIENT_LOG_KEY + routingKey, message);
    }

    public static void start(){
        final AtomicInteger threadNumber = new AtomicInteger(1);
        // Stops any earlier pool first, so repeated start calls leave one consumer running rather
        // than two.
        shutdown();
        // Only one long-running task is submitted, so the pool runs a single thread despite its
        // maximum of eight.
        executorService = new ThreadPoolExecutor(1, 8, 1000L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1024),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        // Daemon threads let the JVM exit without shutdown being called.
                        thread.setDaemon(true);
                        thread.setName("jxlsclient-pool-" + threadNumber.getAndIncrement());
                        return thread;
                    }
                });
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                /**
                 * 线程消费休眠时间计算Bean
                 */
                SleepTimeCalculateUtil.SleepTimeCalculateBean sleepTimeCalculateBean = SleepTimeCalculateUtil.getSleepTimeCalculateBean();
                while (true){
                    // Re-read every round, so keys added later through putRedisQueue are picked up
                    // on the next pass.
                    Collection<String> setQueue = mapRedisQueue.values();
                    try {
                        logger.debug("消费开始>>>队列：{}", JsonUtil.toJson(setQueue));
                        // 按照REDIS的KEY队列开始循环 消费
                        if (null != setQueue && setQueue.size() > 0) {
                            for (String redisQueueName : setQueue) {
                                // The length is read once and bounds the pops, so messages pushed
                                // back after a failed send wait for the next round; with length 3
                                // and one failure, three pops run and one message remains.
                                long redisQueueSize = lists.llen(redisQueueName);
                                logger.info("队列名称：【{}】, 队列长度：【{}】消费开始>>>", redisQueueName, redisQueueSize);
                                if (redisQueueSize > 0) {
                                    for (int i = 0; i < redisQueueSize; i++) {
                                        String msg = lists.lpop(redisQueueName);
                                        logger.debug("队列名称: 【{}】, Msg: 【{}】", redisQueueName, msg);
                                        if (CommonUtil.isEmpty(msg)) {    // 考虑pop到空的可能
                                            continue;
                                        }
                                        // Strips the prefix from the list key to recover the
                                        // routing key; replaceAll treats the prefix as a regular
                                        // expression and removes every occurrence.
                                        try {
                                            // 上传RabbitMq消息服务器
                                            SendMsgToRabbitMqUtil.sendMessage(redisQueueName.replaceAll(JedisKeyConst.JXLS_CLIENT_LOG_KEY, ""), msg);
                                        }catch (Exception e){
                                            // 上报失败的消息放回redis队列，下一轮再上报
                                            lists.rpush(redisQueueName, msg);
                                        }
                                    }
                                }
                                logger.info("队列名称：【{}】消费结束, 共消费：【{}】条<<<", redisQueueName, redisQueueSize);
                            }
                        }
                    } catch (Exception e) {
                        // Catching here keeps the consumer alive after a Redis or serialisation
                        // failure; the thread still sleeps before the next pass.
                        logger.error("消费redis缓存的上报RabbitMq的消费线程异常: ", e);
                    }

                    try {
                        // The delay is read from the bean after calculateSleepTime and is in
                        // seconds, hence the multiplication to milliseconds.
                        SleepTimeCalculateUtil.calculateSleepTime(sleepTimeCalculateBean);
                        logger.debug("消费结束,休眠：【{}】s<<<队列：{}", sleepTimeCalculateBean.getSleepTime(), JsonUtil.toJson(setQueue));
                        Thread.sleep(sleepTimeCalculateBean.getSleepTime()*1000);
                    } catch (InterruptedException e) {
                        logger.error("ReportLogRedisCacheHandler consumer redis error, sleep {}s consumer.", sleepTimeCalculateBean.getSleepTime());
                        logger.error("消费redis缓存的上报RabbitMq的消费线程休眠异常: ", e);
                        // shutdown()中断线程时结束消费
                        break;
                    }
                }
            }
        });
    }
    public static void shutdown() {
        if (executorService != null) {
            try {
                executorService.shutdown();
                // shutdown does not interrupt the consumer, which only leaves its loop on
                // interruption, so a running consumer makes this wait the full minute before
                // shutdownNow interrupts it.
                if (!executorService.awaitTermination(1, TimeUnit.MINUTES)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                logger.error("awaitTermination interrupted: " + e);
                executorService.shutdownNow();
            }
        }
    }
}
