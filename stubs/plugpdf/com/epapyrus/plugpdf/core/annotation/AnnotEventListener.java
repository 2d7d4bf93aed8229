// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.annotation;

public interface AnnotEventListener {
    boolean onTapUp(BaseAnnot annot);

    boolean onLongPressDown(BaseAnnot annot);

    boolean onDoEditMenu(BaseAnnot annot, int x, int y);
}
