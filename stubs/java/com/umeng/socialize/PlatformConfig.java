// Stand-in for the Umeng Social share SDK 6.0's com.umeng.socialize.PlatformConfig (not served by
// Maven Central). No platform is contacted by the stand-in, so the keys are not kept.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String id, String key) {
    }

    public static void setSinaWeibo(String id, String key) {
    }

    public static void setQQZone(String id, String key) {
    }
}
