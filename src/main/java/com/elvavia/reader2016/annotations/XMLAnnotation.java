/*
 * A PSPDFKit annotation that marks an article's zone on a page. The fixed contents marker sets
 * these annotations apart from the others, and the name carries the article content.
 */
package com.elvavia.reader2016.annotations;

import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;

/**
 * Zone of an article on a page. Contents is always the fixed marker "xml"; the passed content is
 * stored as the name and read back with getName().
 */
public class XMLAnnotation extends Annotation {

    public XMLAnnotation(int pageIndex, RectF boundingBox, String content){
        super(pageIndex);
        setBoundingBox(boundingBox);
        setContents("xml");
        setName(content);
    }
}
