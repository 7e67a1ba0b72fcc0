package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): reads the properties that NativeAnnotationManager gives: kind and page. */
public final class NativeAnnotationProperties {

    private final ByteBuffer buffer;

    private NativeAnnotationProperties(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static NativeAnnotationProperties getRootAsNativeAnnotationProperties(ByteBuffer buffer) {
        return new NativeAnnotationProperties(buffer);
    }

    public short getType() {
        return buffer.getShort(0);
    }

    public int getPageIndex() {
        return buffer.getInt(2);
    }
}
