// Stand-in for AndroidAutoLayout's com.zhy.autolayout.config.AutoLayoutConifg (hongyang; not served
// by Maven Central; the library's own spelling). Holds which screen size AutoUtils scales to: the
// app's display area, or after useDeviceSize() the whole physical screen.
package com.zhy.autolayout.config;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AutoLayoutConifg {

    private static final AutoLayoutConifg instance = new AutoLayoutConifg();

    private volatile boolean useDeviceSize;

    public static AutoLayoutConifg getInstance() {
        return instance;
    }

    public void useDeviceSize() {
        useDeviceSize = true;
    }

    /** The screen size, in pixels, that design sizes are scaled to (used by AutoUtils). */
    public Point screenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (useDeviceSize && wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }
}
