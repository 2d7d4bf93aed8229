// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core;

import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;

/** Viewer settings; the stand-in viewer draws nothing, so they change nothing. */
public class PropertyManager {
    public static void setPageGap(int gap) {
    }

    public static void setMaximumZoomLevel(double level) {
    }

    public static void setEnableLog(boolean enable) {
    }

    public static void setEnableAdjustpatch(boolean enable) {
    }

    public static void setPageDisplayModeAfterThumbnail(BasePlugPDFDisplay.PageDisplayMode mode) {
    }
}
