// Stand-in for the Baidu Cloud document reader's com.baidu.bdocreader.BDocView (vendor jar and
// native renderer, not served by any Maven registry). It renders no pages: it shows the document's
// title and current page as text. loadDoc reports, on the main thread, a failure when a local file
// is named but missing, otherwise a completed load followed by the change to the start page.
package com.baidu.bdocreader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class BDocView extends TextView {

    public interface OnDocLoadStateListener {
        void onDocLoadComplete();

        void onDocLoadFailed(String message);

        void onCurrentPageChanged(int currentPage);
    }

    private static final float BASE_TEXT_SP = 16f;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnDocLoadStateListener listener;

    public BDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(BASE_TEXT_SP);
    }

    public void setOnDocLoadStateListener(OnDocLoadStateListener listener) {
        this.listener = listener;
    }

    public void loadDoc(final BDocInfo info) {
        final OnDocLoadStateListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(info.localFilePath) && !new File(info.localFilePath).exists()) {
                    if (l != null) {
                        l.onDocLoadFailed("file not found: " + info.localFilePath);
                    }
                    return;
                }
                int page = Math.max(1, info.startPage);
                setText((info.docTitle == null ? "" : info.docTitle) + "\n" + page + " / " + info.totalPage);
                if (l != null) {
                    l.onDocLoadComplete();
                    l.onCurrentPageChanged(page);
                }
            }
        });
    }

    /** size is a scale factor (1.0 = normal). */
    public void setFontSize(float size) {
        setTextSize(BASE_TEXT_SP * size);
    }
}
