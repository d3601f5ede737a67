/*
 * Produces a growing sleep time. Each caller keeps its own bean, which starts at 0 seconds, and
 * each calculateSleepTime call adds one second up to 5.
 */
package com.ralvalor.jxlsclient.util;

/**
 * 类名：SleepTimeCalculateUtil
 * 描述：递增休眠时间计算工具类
 */
public class SleepTimeCalculateUtil {

    /**
     * 休眠时间上限(秒)
     */
    private static final int MAX_SLEEP_TIME = 5;

    public static SleepTimeCalculateBean getSleepTimeCalculateBean() {
        return new SleepTimeCalculateBean();
    }

    /**
     * 功能描述：每次调用休眠时间递增1秒，直到上限
     *
     * @param sleepTimeCalculateBean 休眠时间计算Bean
     */
    public static void calculateSleepTime(SleepTimeCalculateBean sleepTimeCalculateBean) {
        // Five calls take the value from 0 to 5; every call after that leaves it at 5.
        if (sleepTimeCalculateBean.sleepTime < MAX_SLEEP_TIME) {
            sleepTimeCalculateBean.sleepTime++;
        }
    }

    /**
     * 休眠时间计算Bean
     */
    public static class SleepTimeCalculateBean {

        /**
         * 休眠时间(秒)
         */
        private int sleepTime = 0;

        public int getSleepTime() {
            return sleepTime;
        }
    }
}
