// Stand-in for the Umeng Social share SDK 6.0's com.umeng.socialize.utils.Log (not served by Maven
// Central): writes to the Android log.
package com.umeng.socialize.utils;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
