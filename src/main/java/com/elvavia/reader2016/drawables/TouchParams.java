/*
 * Bundles one touch for delivery to drawables: the page index, the motion event, the touch point
 * and the callback to run. Instances are built only through newInstance. release nulls the event,
 * the point and the callback, so afterwards those getters return null while the page index
 * remains.
 */
package com.elvavia.reader2016.drawables;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

public class TouchParams {
    private DrawablesCallback callback;
    private MotionEvent event;
    private Point point;
    private int pageIndex;

    private TouchParams() {
    }

    public static TouchParams newInstance(int pageIndex, @NonNull MotionEvent event, @NonNull Point point, DrawablesCallback callback) {
        TouchParams instance = new TouchParams();
        instance.pageIndex = pageIndex;
        instance.event = event;
        instance.point = point;
        instance.callback = callback;
        return instance;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public MotionEvent getEvent() {
        return event;
    }

    public Point getPoint() {
        return point;
    }

    public DrawablesCallback getCallback() {
        return callback;
    }

    public void release() {
        event = null;
        point = null;
        callback = null;
    }
}
