package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): reads the list of a page's annotations that NativeAnnotationManager writes. */
public final class NativeAnnotationList {

    private final ByteBuffer buffer;

    private NativeAnnotationList(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static NativeAnnotationList getRootAsNativeAnnotationList(ByteBuffer buffer) {
        return new NativeAnnotationList(buffer);
    }

    public int getEntriesCount() {
        return buffer.getInt(0);
    }

    public NativeAnnotationEntry getEntry(int i) {
        return new NativeAnnotationEntry(buffer.getLong(4 + i * 10), buffer.getShort(12 + i * 10));
    }
}
