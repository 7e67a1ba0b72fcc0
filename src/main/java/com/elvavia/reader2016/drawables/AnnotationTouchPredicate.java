/*
 * Decides whether a touch, carried in a TouchParams, falls inside an XMLDrawable on the same page;
 * drawables of any other type never match. release clears the params and drops the reference, so
 * apply must not be called afterwards.
 */
package com.elvavia.reader2016.drawables;

import com.elvavia.reader2016.utils.Predicate;

public class AnnotationTouchPredicate implements Predicate<AnnotationsDrawable> {
    private TouchParams params;

    public AnnotationTouchPredicate(TouchParams params) {
        this.params = params;
    }

    @Override
    public boolean apply(AnnotationsDrawable element) {
        return element instanceof XMLDrawable && (element.getPageIndex() == params.getPageIndex())
                && element.getBounds().contains(params.getPoint().x, params.getPoint().y);
    }

    public void release() {
        if (params != null)
            params.release();
        params = null;
    }
}
