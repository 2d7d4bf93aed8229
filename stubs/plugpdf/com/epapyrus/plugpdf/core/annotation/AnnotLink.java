// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.annotation;

public class AnnotLink extends BaseAnnot {
    private final String destination;

    public AnnotLink(String destination) {
        super("LINK");
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }
}
