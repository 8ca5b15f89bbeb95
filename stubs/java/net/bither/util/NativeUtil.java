// Stand-in for Bither's net.bither.util.NativeUtil (JNI over libjpeg-turbo, not served by any Maven
// registry): JPEG compression with android.graphics.Bitmap.compress.
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NativeUtil {

    /**
     * Writes bitmap to filePath as a JPEG of the given quality; values above JPEG's 100 (callers
     * pass 1024) mean full quality.
     */
    public static void compressBitmap(Bitmap bitmap, String filePath, int quality) {
        try (OutputStream out = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(quality, 100)), out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-encodes the image at path as a JPEG of at most maxKb kilobytes where the quality allows
     * (quality steps down from 90 to 10), in the temporary directory (the app's cache directory),
     * and returns the new file's path. An image that cannot be decoded or written is returned as
     * its own path.
     */
    public static String compressBitmap(String path, int maxKb) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(System.getProperty("java.io.tmpdir"), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return out.getAbsolutePath();
    }
}
