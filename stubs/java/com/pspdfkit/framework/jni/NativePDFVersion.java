package com.pspdfkit.framework.jni;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): a PDF version as the native layer gives it. */
public final class NativePDFVersion {

    private final int minorVersion;

    /** A 1.x version: the major version is 1. */
    public NativePDFVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }
}
