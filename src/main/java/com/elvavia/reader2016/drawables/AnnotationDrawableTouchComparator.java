package com.elvavia.reader2016.drawables;

import java.util.Comparator;

public class AnnotationDrawableTouchComparator implements Comparator<AnnotationsDrawable> {
    @Override
    public int compare(AnnotationsDrawable lhs, AnnotationsDrawable rhs) {
        // Orders by left edge only: returns 1 when lhs lies further right, -1 when further left, otherwise 0.
        return Integer.compare(lhs.getBounds().left, rhs.getBounds().left);
    }
}
