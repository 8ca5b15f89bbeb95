// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.listener.OnPageChangeListener (the
// 2.0.x line is not served by Maven Central): page is 1-based.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
