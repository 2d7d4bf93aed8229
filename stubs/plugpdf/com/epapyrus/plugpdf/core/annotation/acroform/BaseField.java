// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.annotation.acroform;

public class BaseField {
    private final float x;

    public BaseField(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
