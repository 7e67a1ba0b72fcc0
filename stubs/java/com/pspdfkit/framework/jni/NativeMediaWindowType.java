package com.pspdfkit.framework.jni;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the native layer's media window kinds, in the order of MediaWindowType. */
public enum NativeMediaWindowType {}
