package com.pspdfkit.framework.jni;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): after a refresh, an annotation as it was
 * (first) and as it is now (second, null when it was deleted).
 */
public final class NativeAnnotationMapping {

    private final NativeAnnotation first;
    private final NativeAnnotation second;

    public NativeAnnotationMapping(NativeAnnotation first, NativeAnnotation second) {
        this.first = first;
        this.second = second;
    }

    public NativeAnnotation getFirst() {
        return first;
    }

    public NativeAnnotation getSecond() {
        return second;
    }
}
