package com.zalterix.sdk.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView with a thin loading bar along its top edge. The bar follows getProgress(), so it works
 * whatever WebChromeClient the page host sets, and disappears when the page reaches 100%.
 * setShowProgress(false) hides it altogether.
 */
public class YXTWebView extends WebView {

    private final Paint progressPaint = new Paint();
    private int progressColor = 0xff39ed42;
    private int progressHeight = 3;
    private boolean showProgress = true;

    /** Built from layouts only. */
    public YXTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Bar height in pixels. */
    public void setProgressHeight(int progressHeight) {
        this.progressHeight = progressHeight;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progress = getProgress();
        if (showProgress && progress < 100) {
            // The canvas scrolls with the page, so the bar is drawn at the scroll offset.
            int left = getScrollX(), top = getScrollY();
            progressPaint.setColor(progressColor);
            canvas.drawRect(left, top, left + getWidth() * progress / 100f, top + progressHeight, progressPaint);
            // Redraw until loading ends: progress changes do not always invalidate the view.
            postInvalidateDelayed(100);
        }
    }
}
