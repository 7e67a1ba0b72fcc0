package com.pspdfkit.framework.jni;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): a PDF version as the native layer gives it. */
public final class NativePDFVersion {

    private final int majorVersion;
    private final int minorVersion;

    public NativePDFVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }
}
