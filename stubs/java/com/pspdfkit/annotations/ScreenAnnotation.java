package com.pspdfkit.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.NativeAnnotationProperties;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): an annotation read from the native layer, with the resource it shows. */
public class ScreenAnnotation extends Annotation {

    @Nullable private final String resource;

    public ScreenAnnotation(@NonNull NativeAnnotationProperties properties, @Nullable String resource) {
        super(properties);
        this.resource = resource;
    }
}
