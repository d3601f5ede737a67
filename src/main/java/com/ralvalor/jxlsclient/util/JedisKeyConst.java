package com.ralvalor.jxlsclient.util;

/**
 * 类名：JedisKeyConst
 * 描述：Redis 的key 常量类
 */
public class JedisKeyConst {

    /**日志redis缓存*/
    public static final String JXLS_CLIENT_LOG_KEY = "jxls:client:log:";
}
