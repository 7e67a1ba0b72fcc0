package com.pspdfkit.framework.jni;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the page boxes the native layer reads. */
public enum NativePDFBoxType {
    MEDIABOX, CROPBOX
}
