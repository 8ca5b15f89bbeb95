/*
 * Sends info, error and debug messages to android.util.Log, and all three methods shorten the tag
 * the same way before logging.
 */
package com.zalterix.sdk.course.lib.utils;

import android.util.Log;

/**
 * 日志工具类，tag 长度超过23个字符时截断为前23个字符
 */
public class CourseLogUtil {
    private CourseLogUtil() {
    }

    public static void i(String tag, String msg) {
        // A null tag throws NullPointerException here, and a 30-character tag keeps characters 0
        // to 22.
        String finalTag = tag.length() <= 23 ? tag : tag.substring(0, 23);
        Log.i(finalTag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        String finalTag = tag.length() <= 23 ? tag : tag.substring(0, 23);
        Log.e(finalTag, msg, e);
    }

    public static void d(String tag, String msg) {
        String finalTag = tag.length() <= 23 ? tag : tag.substring(0, 23);
        Log.d(finalTag, msg);
    }
}
