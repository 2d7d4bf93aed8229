// Stand-in for the PlugPDF SDK, which no registry serves: see stubs/plugpdf/com/epapyrus/plugpdf/core/PlugPDF.java.
package com.epapyrus.plugpdf.core.annotation.acroform;

public interface FieldEventListener {
    boolean onFocusChange(BaseField field, boolean focused);

    boolean onChangedValue(BaseField field);

    boolean onClick(BaseField field);
}
