/*
 * Checks IP and port validation at the edges of their ranges, and that the growing sleep time
 * rises and then stops at a ceiling.
 */
package com.ralvalor.jxlsclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CommonRulesTest {

    @Test
    void ipAndPortChecksAcceptOnlyTheirRanges() {
        assertTrue(CommonUtil.checkIp("0.0.0.0"));
        assertTrue(CommonUtil.checkIp("255.255.255.255"));
        // 256 is one past the highest octet; the next two lines have one octet too few and one too
        // many.
        assertFalse(CommonUtil.checkIp("256.1.1.1"));
        assertFalse(CommonUtil.checkIp("1.2.3"));
        assertFalse(CommonUtil.checkIp("1.2.3.4.5"));
        assertFalse(CommonUtil.checkIp("a.b.c.d"));
        assertFalse(CommonUtil.checkIp(null));

        // 0 and 65536 lie just outside the accepted range of 1 to 65535.
        assertFalse(CommonUtil.checkPort(0));
        assertTrue(CommonUtil.checkPort(1));
        assertTrue(CommonUtil.checkPort(65535));
        assertFalse(CommonUtil.checkPort(65536));
    }

    @Test
    void sleepTimeGrowsUpToItsCeiling() {
        SleepTimeCalculateUtil.SleepTimeCalculateBean bean = SleepTimeCalculateUtil.getSleepTimeCalculateBean();
        SleepTimeCalculateUtil.calculateSleepTime(bean);
        int first = bean.getSleepTime();
        SleepTimeCalculateUtil.calculateSleepTime(bean);
        // From a fresh bean, the first two calls give 1 and then 2.
        assertTrue(first > 0 && bean.getSleepTime() > first);
        for (int i = 0; i < 20; i++) {
            SleepTimeCalculateUtil.calculateSleepTime(bean);
        }
        int ceiling = bean.getSleepTime();
        assertTrue(ceiling <= 10);
        // Twenty-two calls have already reached the cap of 5, so one more changes nothing.
        SleepTimeCalculateUtil.calculateSleepTime(bean);
        assertEquals(ceiling, bean.getSleepTime());
    }
}
