// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.viewer;

import android.view.MotionEvent;

public interface ReaderListener {
    void onLoadFinish(DocumentState.OPEN state);

    /** Told after the reader moves to a page (0-based), as after a swipe. */
    void onGoToPage(int page, int pageCount);

    void onDoubleTapUp(MotionEvent event);

    void onSingleTapUp(MotionEvent event);

    void onLongPress(MotionEvent event);

    void onScroll(int x, int y);

    void onSearchFinish(boolean found);

    void onChangeZoom(double zoom);

    void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int page);
}
