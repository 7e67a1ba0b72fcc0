/*
 * A PSPDFKit page annotation for a bonus area. Its contents are always the fixed text "bonus", and
 * its name holds the content string passed to the constructor.
 */
package com.elvavia.reader2016.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

public class BonusAnnotation extends Annotation {

    Bitmap picto;

    public BonusAnnotation(int pageIndex, RectF boundingBox, String content){
        super(pageIndex);
        setBoundingBox(boundingBox);
        setContents("bonus");
        setName(content);
    }

    /**
     * The body is empty, so moving or resizing the annotation updates nothing here.
     */
    @Override
    public void updateTransformationProperties(@NonNull RectF oldBoundingBox, @NonNull RectF newBoundingBox) {

    }

    @NonNull
    @Override
    public AnnotationType getType() {
        // Reported as UNDEFINED rather than as one of the library's built-in annotation types.
        return AnnotationType.UNDEFINED;
    }

    @Override
    public String getName() {return super.getName();}
}
