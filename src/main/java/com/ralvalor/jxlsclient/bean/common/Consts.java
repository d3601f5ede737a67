/*
 * Holds process-wide settings as public mutable static fields that any class can read or
 * overwrite, plus two separator string constants.
 */
package com.ralvalor.jxlsclient.bean.common;

public class Consts {

    public static String systemName = "";

    public static boolean switchRedis = false;

    /**
     * 根据RabbitMq配置，初始化队列是否成功标识
     */
    public static boolean rabbitMqInit = false;

    /**
     * RabbitMq的TCP连接 是否建立成功标识
     */
    public static boolean rabbitMqConnnectionSuccess = false;

    public static final String MARK_COMMA = ",";

    public static final String MARK_DOT = ".";

}
