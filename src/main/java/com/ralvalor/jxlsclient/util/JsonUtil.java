/*
 * Converts objects to JSON with one shared Gson that writes dates as "yyyy-MM-dd HH:mm:ss" in the
 * JVM's default time zone.
 */
package com.ralvalor.jxlsclient.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 类名：JsonUtil
 * 描述：JSON转换工具类
 */
public class JsonUtil {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * 功能描述：对象转JSON字符串
     *
     * @param object 对象或集合
     * @return JSON字符串
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
