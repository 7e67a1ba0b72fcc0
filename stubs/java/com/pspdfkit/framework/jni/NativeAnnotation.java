package com.pspdfkit.framework.jni;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): an annotation of the native layer, by its id and page. */
public final class NativeAnnotation {

    private final long annotationId;
    private final int pageIndex;

    public NativeAnnotation(long annotationId, int pageIndex) {
        this.annotationId = annotationId;
        this.pageIndex = pageIndex;
    }

    public long getAnnotationID() {
        return annotationId;
    }
}
