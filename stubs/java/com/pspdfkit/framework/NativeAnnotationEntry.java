package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): one annotation of a NativeAnnotationList. */
public final class NativeAnnotationEntry {

    private final long objectId;
    private final short typeValue;

    NativeAnnotationEntry(long objectId, short typeValue) {
        this.objectId = objectId;
        this.typeValue = typeValue;
    }

    public long getObjectId() {
        return objectId;
    }

    public short getTypeValue() {
        return typeValue;
    }
}
