package com.pspdfkit.framework.jni;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the native layer's document permissions, in the order of DocumentPermission. */
public enum NativeDocumentPermissions {}
