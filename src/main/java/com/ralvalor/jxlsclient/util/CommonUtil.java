/*
 * Static checks for empty strings, dotted IPv4 addresses and port numbers.
 */
package com.ralvalor.jxlsclient.util;

import java.util.regex.Pattern;

/**
 * 类名：CommonUtil
 * 描述：通用校验工具类
 */
public class CommonUtil {

    /**
     * IPv4点分十进制格式，每段0-255
     */
    private static final Pattern IP_PATTERN = Pattern
            .compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isEmpty(String str) {
        return null == str || str.isEmpty();
    }

    /**
     * 功能描述：校验ip地址
     *
     * @param ip ip地址
     * @return 是否合法
     */
    public static boolean checkIp(String ip) {
        return !isEmpty(ip) && IP_PATTERN.matcher(ip).matches();
    }

    /**
     * 功能描述：校验端口号
     *
     * @param port 端口号
     * @return 是否在1-65535之间
     */
    public static boolean checkPort(int port) {
        return port >= 1 && port <= 65535;
    }
}
