package com.ralvalor.jxlsclient.util;

/**
 * 类名：JedisPoolConfigConst
 * 描述：JedisPool配置常量
 */
public class JedisPoolConfigConst {

    /**
     * ip
     */
    public static String host;

    /**
     * port
     */
    public static int port;

    /**
     * 密码
     */
    public static String password;

}
