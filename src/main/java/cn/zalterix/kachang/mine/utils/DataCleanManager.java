/*
 * Measures and empties the app's internal cache directory, plus the external cache directory
 * whenever external storage reports MEDIA_MOUNTED. getTotalCacheSize sums file lengths recursively
 * through getFolderSize and turns the total into text with getFormatSize. clearAllCache walks the
 * same directories with deleteContents, which removes their contents but keeps the directories
 * themselves.
 */
package cn.zalterix.kachang.mine.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache directories (internal, and external when mounted), for
 * the settings page.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * A null or missing path counts as 0 and a plain file counts as its length. A directory counts
     * as the sum of its children, and one whose listFiles returns null adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Subdirectories are emptied first because File.delete removes a directory only when
            // it is empty. A failed delete is ignored and leaves that entry in place.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * Below 1 KB in bytes ("512B"), then KB, MB, GB with two decimals ("1.50MB").
     */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        BigDecimal value = new BigDecimal(size);
        BigDecimal k = new BigDecimal(1024);
        int unit = -1;
        // The loop stops at GB even for larger sizes. Example: 1572864 bytes ÷ 1024 = 1536, which
        // is still ≥ 1024, so it divides again to 1.5 and unit 1 gives "1.50MB".
        do {
            // Division by 1024 (a power of two) always has a finite decimal result, so divide
            // without a scale does not throw here.
            value = value.divide(k);
            unit++;
        } while (unit < units.length - 1 && value.compareTo(k) >= 0);
        // Half-up rounding to two places: 1100 bytes ÷ 1024 = 1.07421875, which gives "1.07KB".
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
