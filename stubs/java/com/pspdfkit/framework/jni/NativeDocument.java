package com.pspdfkit.framework.jni;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the native side of an open document. */
public final class NativeDocument {
}
