package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): a form field named by a reset- or submit-form action, filled in by NativeAction.getData. */
public class FormField {

    public String name;

    public String getName() {
        return name;
    }
}
