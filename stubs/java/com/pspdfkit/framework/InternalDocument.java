package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocument;

import java.io.IOException;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): the document as the renderer
 * holds it, with its native side and its annotation provider.
 */
public class InternalDocument extends PdfDocument {

    public final NativeDocument nativeDocument = new NativeDocument();

    public InternalDocument(byte[] data, @Nullable String password, @NonNull String uid,
                            @NonNull DocumentSource documentSource) throws IOException {
        super(data, password, uid, documentSource);
        annotationProvider = new AnnotationProvider(this);
    }

    /** Where the document's background work runs; every priority shares the I/O threads. */
    public Scheduler getScheduler(int priority) {
        return Schedulers.io();
    }
}
