// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.annotation;

public class BaseAnnot {
    private final String type;

    public BaseAnnot(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
