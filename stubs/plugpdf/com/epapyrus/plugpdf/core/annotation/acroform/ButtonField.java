// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.annotation.acroform;

public class ButtonField extends BaseField {
    public ButtonField(float x) {
        super(x);
    }
}
