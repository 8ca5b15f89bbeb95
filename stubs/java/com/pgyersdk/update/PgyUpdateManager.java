// Stand-in for the Pgyer SDK's com.pgyersdk.update.PgyUpdateManager (vendor jar, not served by
// Maven Central). register asks the replacement server, whose base URL is the system property
// kachang.server, on a background thread:
//   GET {base}/pgyer/update?appId=<appId>&versionCode=<this app's versionCode>
// and then calls the listener on the main thread: onUpdateAvailable(body) when the reply is JSON
// with "code" 0, otherwise (any other code, a bad reply, a network error, or no server set)
// onNoUpdateAvailable().
package com.pgyersdk.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PgyUpdateManager {

    public static void register(Context context, final String appId, final UpdateManagerListener listener) {
        final String base = System.getProperty("kachang.server");
        final Handler main = new Handler(Looper.getMainLooper());
        if (base == null || base.isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoUpdateAvailable();
                }
            });
            return;
        }
        final int versionCode = versionCode(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = fetch(base + "/pgyer/update?appId=" + encode(appId) + "&versionCode=" + versionCode);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            listener.onUpdateAvailable(body);
                        } else {
                            listener.onNoUpdateAvailable();
                        }
                    }
                });
            }
        }, "PgyUpdateManager").start();
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The reply body when the server answers 200 with "code" 0, else null. */
    private static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            String body = out.toString("UTF-8");
            JSONObject json = new JSONObject(body);
            return json.has("code") && json.getInt("code") == 0 ? body : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
