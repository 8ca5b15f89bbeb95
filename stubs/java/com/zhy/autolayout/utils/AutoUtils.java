// Stand-in for AndroidAutoLayout's com.zhy.autolayout.utils.AutoUtils (hongyang; not served by
// Maven Central). autoSize scales a view laid out in design pixels to the screen: its width,
// height, margins and padding are multiplied by screen width / design width (horizontal values) or
// screen height / design height (vertical values). The design size is read, as the library
// documents, from the manifest's <meta-data> design_width and design_height; without them the
// view is left as it is.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.config.AutoLayoutConifg;

public class AutoUtils {

    public static void autoSize(View view) {
        Context context = view.getContext();
        Bundle meta;
        try {
            meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        int designWidth = meta == null ? 0 : meta.getInt("design_width");
        int designHeight = meta == null ? 0 : meta.getInt("design_height");
        if (designWidth <= 0 || designHeight <= 0) {
            return;
        }
        Point screen = AutoLayoutConifg.getInstance().screenSize(context);
        float sx = screen.x / (float) designWidth;
        float sy = screen.y / (float) designHeight;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = Math.round(lp.width * sx);
            }
            if (lp.height > 0) {
                lp.height = Math.round(lp.height * sy);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = Math.round(mlp.leftMargin * sx);
                mlp.rightMargin = Math.round(mlp.rightMargin * sx);
                mlp.topMargin = Math.round(mlp.topMargin * sy);
                mlp.bottomMargin = Math.round(mlp.bottomMargin * sy);
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * sx), Math.round(view.getPaddingTop() * sy),
                Math.round(view.getPaddingRight() * sx), Math.round(view.getPaddingBottom() * sy));
    }
}
