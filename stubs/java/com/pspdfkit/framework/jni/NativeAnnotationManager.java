package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pspdfkit.framework.DataProviderShim;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): the annotations of a document's native
 * side. The stand-in reads none from the PDF; it keeps those created while the document is open,
 * with their kind and page, and draws none.
 */
public final class NativeAnnotationManager {

    /** {id, page, kind} of each annotation. */
    private final List<long[]> entries = new ArrayList<>();
    private long lastId;

    private NativeAnnotationManager() {
    }

    public static NativeAnnotationManager create(NativeDocument document, DataProviderShim schema) {
        return new NativeAnnotationManager();
    }

    /** The page's annotations, as NativeAnnotationList reads them: count, then id and kind of each. */
    public synchronized byte[] getAnnotations(int pageIndex) {
        List<long[]> page = new ArrayList<>();
        for (long[] entry : entries) {
            if (entry[1] == pageIndex) {
                page.add(entry);
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(4 + page.size() * 10).putInt(page.size());
        for (long[] entry : page) {
            buffer.putLong(entry[0]).putShort((short) entry[2]);
        }
        return buffer.array();
    }

    /** Kind and page of the annotation, as NativeAnnotationProperties reads them; empty when unknown. */
    public synchronized byte[] getProperties(NativeAnnotation annotation) {
        for (long[] entry : entries) {
            if (entry[0] == annotation.getAnnotationID()) {
                return ByteBuffer.allocate(6).putShort((short) entry[2]).putInt((int) entry[1]).array();
            }
        }
        return new byte[0];
    }

    public synchronized NativeAnnotation createAnnotation(int pageIndex, NativeAnnotationType type) {
        entries.add(new long[] {++lastId, pageIndex, type.ordinal()});
        return new NativeAnnotation(lastId, pageIndex);
    }

    public synchronized void removeAnnotation(NativeAnnotation annotation) {
        for (Iterator<long[]> it = entries.iterator(); it.hasNext(); ) {
            if (it.next()[0] == annotation.getAnnotationID()) {
                it.remove();
            }
        }
    }

    /** The stand-in keeps no properties but kind and page: null, as for an update that failed. */
    public RectF updateProperties(NativeAnnotation annotation, byte[] properties) {
        return null;
    }

    /** Nothing is written back: the stand-in saves no document. */
    public void synchronizeToBackend() {
    }

    /** Annotations are not drawn. */
    public void draw(NativeAnnotation annotation, Bitmap bitmap, int pageX, int pageY, int width, int height) {
    }

    /** Nothing changes behind the Java side, so no annotation is remapped. */
    public ArrayList<NativeAnnotationMapping> refreshCacheForPage(int pageIndex) {
        return new ArrayList<>();
    }
}
