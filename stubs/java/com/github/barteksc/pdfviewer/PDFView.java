// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.PDFView (the 2.0.x line, with its
// native Pdfium renderer, is not served by Maven Central). It hands the PDF work to pdfbox-android
// (com.tom-roush, pure Java): PDDocument reads the file and its document information (getDocumentMeta),
// PDFRenderer draws the page. It shows one page at a time, scaled to the view's width; a tap
// on the lower half shows the next page, on the upper half the previous one. Pages are 1-based in
// defaultPage and in the listener calls. The scroll bar, minimap, swipe direction and annotation
// settings are accepted and not used.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

public class PDFView extends ImageView {

    private PDDocument document;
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
        return new PdfDocument.Meta(document == null ? null : document.getDocumentInformation());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (document != null && event.getAction() == MotionEvent.ACTION_UP) {
            int next = event.getY() > getHeight() / 2f ? page + 1 : page - 1;
            if (next >= 1 && next <= document.getNumberOfPages()) {
                showPage(next);
            }
            return true;
        }
        return document != null || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }

    /**
     * Opens the file and renders the start page synchronously on the calling thread, so
     * loadComplete and then onPageChanged (when there is at least one page) have both run before
     * Configurator.load returns. AndroidPdfViewer instead decodes the document in a background
     * task and calls the listeners afterwards.
     */
    private void load(Uri uri, int defaultPage, OnPageChangeListener pageListener, OnLoadCompleteListener loadListener) {
        close();
        onPageChange = pageListener;
        PDFBoxResourceLoader.init(getContext());
        try {
            document = "content".equals(uri.getScheme())
                    ? PDDocument.load(getContext().getContentResolver().openInputStream(uri))
                    : PDDocument.load(new File(uri.getPath()));
        } catch (IOException | RuntimeException e) {
            Log.e("PDFView", "cannot open " + uri, e);
            return;
        }
        int count = document.getNumberOfPages();
        if (loadListener != null) {
            loadListener.loadComplete(count);
        }
        if (count > 0) {
            showPage(Math.min(Math.max(defaultPage, 1), count));
        }
    }

    private void showPage(int number) {
        page = number;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float pageWidth = Math.max(1f, document.getPage(number - 1).getCropBox().getWidth());
        try {
            setImageBitmap(new PDFRenderer(document).renderImage(number - 1, width / pageWidth));
        } catch (IOException e) {
            Log.e("PDFView", "cannot draw page " + number, e);
        }
        if (onPageChange != null) {
            onPageChange.onPageChanged(number, document.getNumberOfPages());
        }
    }

    private void close() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                Log.e("PDFView", "cannot close", e);
            }
            document = null;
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
