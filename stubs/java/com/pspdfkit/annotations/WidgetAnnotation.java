package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.NativeAnnotationProperties;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): an annotation read from the native layer. */
public class WidgetAnnotation extends Annotation {

    public WidgetAnnotation(@NonNull NativeAnnotationProperties properties) {
        super(properties);
    }
}
