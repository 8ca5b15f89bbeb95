package cn.zalterix.kachang.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * App and device identity for the web user agent and the clientToken header.
 */
public class Utils_DeviceInfo {

    /**
     * The app's versionName, "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A stable id of this device: a UUID derived from the Android id.
     */
    public static String getUUId(Context context) {
        String androidId = androidId(context);
        return UUID.nameUUIDFromBytes((androidId == null ? "" : androidId).getBytes(Charset.forName("UTF-8"))).toString();
    }

    /**
     * The Android id, or a random UUID when the device has none. App stores the first value it
     * gets as clientToken, so the random one stays fixed too.
     */
    public static String getDeviceId(Context context) {
        String androidId = androidId(context);
        if (TextUtils.isEmpty(androidId)) {
            return UUID.randomUUID().toString();
        }
        return androidId;
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
