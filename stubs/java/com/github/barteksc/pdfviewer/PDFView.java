// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.PDFView (the 2.0.x line, with its
// native Pdfium renderer, is not served by Maven Central). It opens the file with
// android.graphics.pdf.PdfRenderer and shows one page at a time, scaled to the view's width; a tap
// on the lower half shows the next page, on the upper half the previous one. Pages are 1-based in
// defaultPage and in the listener calls. The scroll bar, minimap, swipe direction and annotation
// settings are accepted and not used.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends ImageView {

    private PdfRenderer renderer;
    private int page;
    private OnPageChangeListener onPageChange;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_START);
    }

    public void setScrollBar(ScrollBar scrollBar) {
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return new PdfDocument.Meta();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer != null && event.getAction() == MotionEvent.ACTION_UP) {
            int next = event.getY() > getHeight() / 2f ? page + 1 : page - 1;
            if (next >= 1 && next <= renderer.getPageCount()) {
                showPage(next);
            }
            return true;
        }
        return renderer != null || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }

    private void load(Uri uri, int defaultPage, OnPageChangeListener pageListener, OnLoadCompleteListener loadListener) {
        close();
        onPageChange = pageListener;
        try {
            ParcelFileDescriptor fd = "content".equals(uri.getScheme())
                    ? getContext().getContentResolver().openFileDescriptor(uri, "r")
                    : ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
        } catch (IOException | RuntimeException e) {
            Log.e("PDFView", "cannot open " + uri, e);
            return;
        }
        int count = renderer.getPageCount();
        if (loadListener != null) {
            loadListener.loadComplete(count);
        }
        if (count > 0) {
            showPage(Math.min(Math.max(defaultPage, 1), count));
        }
    }

    private void showPage(int number) {
        page = number;
        PdfRenderer.Page p = renderer.openPage(number - 1);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = Math.max(1, width * p.getHeight() / Math.max(1, p.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        p.close();
        setImageBitmap(bitmap);
        if (onPageChange != null) {
            onPageChange.onPageChanged(number, renderer.getPageCount());
        }
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public void load() {
            PDFView.this.load(uri, defaultPage, onPageChangeListener, onLoadCompleteListener);
        }
    }
}
