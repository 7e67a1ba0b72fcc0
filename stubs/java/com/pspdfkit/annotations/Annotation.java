package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.NativeAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): an annotation of a page, bound to its
 * native object once it is attached to a document.
 */
public abstract class Annotation {

    NativeAnnotation binding;
    private AnnotationType type = AnnotationType.UNDEFINED;
    private final int pageIndex;
    private final RectF boundingBox = new RectF();
    private String contents;
    private String name;
    private InternalDocument document;
    private boolean modified;

    protected Annotation(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    protected Annotation(@NonNull NativeAnnotationProperties properties) {
        // Only the kind and page are read from the properties, so the box, contents and name start
        // empty, whereas PSPDFKit fills them from the document.
        type = AnnotationType.values()[properties.getType()];
        pageIndex = properties.getPageIndex();
    }

    @NonNull
    public AnnotationType getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** The id of the native object, -1 while the annotation is not attached. */
    public int getObjectNumber() {
        return binding == null ? -1 : (int) binding.getAnnotationID();
    }

    /** In PDF points. */
    @NonNull
    public RectF getBoundingBox() {
        return new RectF(boundingBox);
    }

    public void setBoundingBox(@NonNull RectF box) {
        RectF old = new RectF(boundingBox);
        boundingBox.set(box);
        modified = true;
        updateTransformationProperties(old, boundingBox);
    }

    /** Lets a kind of annotation follow its box when it moves or is resized. */
    public void updateTransformationProperties(@NonNull RectF oldBoundingBox, @NonNull RectF newBoundingBox) {
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
        modified = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        modified = true;
    }

    public void attachToDocument(@NonNull InternalDocument document, int objectNumber, boolean isNew) {
        this.document = document;
        binding = new NativeAnnotation(objectNumber, pageIndex);
        modified = isNew;
    }

    /** The native object keeps only kind and page, which this annotation already holds. */
    public void loadFromNative() {
    }

    public void detachFromDocument() {
        document = null;
        binding = null;
    }

    void rebind(NativeAnnotation binding) {
        this.binding = binding;
    }

    public boolean isModified() {
        return modified;
    }

    /** The stand-in saves no document, so nothing is written. */
    public void prepareForSave() {
    }

    public void clearModified() {
        modified = false;
    }
}
