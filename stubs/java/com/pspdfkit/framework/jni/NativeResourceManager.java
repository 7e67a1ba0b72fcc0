package com.pspdfkit.framework.jni;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): the resources (images, media) that
 * annotations carry. The stand-in reads none from the document.
 */
public final class NativeResourceManager {

    private NativeResourceManager() {
    }

    public static NativeResourceManager create(NativeDocument document) {
        return new NativeResourceManager();
    }

    /** The id of the annotation's resource, null when it has none. */
    public String findResource(NativeAnnotation annotation) {
        return null;
    }
}
