// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/** A PDF document held by PDFBox. */
public class PDFDocument {
    private final PDDocument document;

    public PDFDocument() {
        document = new PDDocument();
    }

    public PDFDocument(String path, String password) throws IOException {
        document = Loader.loadPDF(new File(path), password);
    }

    /** Appends a copy of the source's page (0-based index) to this document. */
    public void transplantPage(PDFDocument source, int pageIndex) throws IOException {
        document.importPage(source.document.getPage(pageIndex));
    }

    public void saveAsFile(String path) throws IOException {
        document.save(path);
    }

    public void release() {
        try {
            document.close();
        } catch (IOException ignored) {
        }
    }

    /** The PDF permission bits (PDF 32000-1, table 22) for the rights granted. */
    public static int getUserAccessPermissions(boolean print, boolean modify, boolean copy, boolean annotate,
                                               boolean fillForms, boolean extract, boolean assemble) {
        return (print ? 1 << 2 : 0) | (modify ? 1 << 3 : 0) | (copy ? 1 << 4 : 0) | (annotate ? 1 << 5 : 0)
                | (fillForms ? 1 << 8 : 0) | (extract ? 1 << 9 : 0) | (assemble ? 1 << 10 : 0);
    }
}
