/*
 * Stand-in for the PlugPDF SDK (com.epapyrus.plugpdf), which no registry serves. It has only the
 * members the app calls and hands the PDF work to Apache PDFBox; the viewer draws nothing.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;

public class PlugPDF {

    /** The licence check: the stand-in holds no licence, so it refuses every key. */
    public static void init(Context context, String key) throws Exception {
        throw new Exception("PlugPDF licence refused: this is a stand-in without a licence");
    }

    public static void setUpdateCheckEnabled(boolean enabled) {
    }
}
