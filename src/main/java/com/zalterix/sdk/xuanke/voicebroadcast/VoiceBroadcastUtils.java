package com.zalterix.sdk.xuanke.voicebroadcast;

import android.os.Environment;

public class VoiceBroadcastUtils {

    /**
     * True when external storage is mounted for reading and writing, so recordings can be saved.
     */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
