// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.ScrollBar (the 2.0.x line is not
// served by Maven Central). The stand-in PDFView shows one page at a time, so the bar draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScrollBar extends View {

    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
