// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.viewer;

public class BasePlugPDFDisplay {
    public enum PageDisplayMode { HORIZONTAL }

    public enum FitType { MINIMUM }
}
