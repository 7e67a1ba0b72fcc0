package com.pspdfkit.framework.jni;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the native layer's form field kinds, in the order of FormType. */
public enum NativeFormType {}
