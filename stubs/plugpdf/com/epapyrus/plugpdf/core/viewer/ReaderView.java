// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.acroform.FieldEventListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The PDF viewer: it holds the open document (PDFBox) and the page shown; as a renderer stand-in it
 * draws nothing, and drawPage leaves the bitmap blank.
 */
public class ReaderView extends View {
    private PDDocument document;
    private int pageIdx;
    private ReaderListener readerListener;
    // Told of taps on annotations such as links; with no touch here, only a test taps one.
    private AnnotEventListener annotEventListener;
    private StandardProtectionPolicy protection;

    public ReaderView(Context context) {
        super(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openFile(String path, String password) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        openData(data, data.length, password);
    }

    public void openData(byte[] data, int length, String password) {
        clear();
        try {
            document = Loader.loadPDF(Arrays.copyOf(data, length), password);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open the PDF", e);
        }
    }

    /** The next saveAsFile encrypts the document with these passwords and permission bits. */
    public void setEncrypt(String userPassword, String ownerPassword, int permissions) {
        protection = new StandardProtectionPolicy(ownerPassword, userPassword, new AccessPermission(permissions));
        protection.setEncryptionKeyLength(128);
    }

    public boolean saveAsFile(String path) throws IOException {
        if (protection != null) {
            document.protect(protection);
        }
        document.save(path);
        return true;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public int getPageIdx() {
        return pageIdx;
    }

    /** Moves to a page (0-based) of the document and tells the listener; other indexes are ignored. */
    public void goToPage(int page) {
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        pageIdx = page;
        if (readerListener != null) {
            readerListener.onGoToPage(page, getPageCount());
        }
    }

    public void clear() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
            }
        }
        document = null;
        pageIdx = 0;
    }

    public void drawPage(Bitmap bitmap, int page, int width, int height, int x, int y, int drawWidth, int drawHeight) {
    }

    public void setReaderListener(ReaderListener readerListener) {
        this.readerListener = readerListener;
    }

    public void setFieldEventListener(FieldEventListener listener) {
    }

    public void setAnnotEventListener(AnnotEventListener listener) {
        this.annotEventListener = listener;
    }

    public void enableAnnotFeature(String type, boolean enable) {
    }

    public void setFitType(BasePlugPDFDisplay.FitType fitType) {
    }

    public void setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode) {
    }
}
