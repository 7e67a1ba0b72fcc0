/*
 * Routes PDFKit's main toolbar toggles through the reader activity given to setActivity, calling
 * its slideUpDown with the same visibility before the standard animated toggle. After release
 * drops that reference, every toggle request is ignored, just as before setActivity is called.
 */
package com.elvavia.reader2016;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

/**
 * Toggles the main toolbar only when an activity is set and its multi-preview grid is closed.
 */
public class ReaderToolBarCordimationLayout extends ToolbarCoordinatorLayout {

    ReaderActivity mActivity;

    public ReaderToolBarCordimationLayout(Context context) {
        super(context);
    }

    public ReaderToolBarCordimationLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderToolBarCordimationLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(ReaderActivity activity) {
        mActivity = activity;
    }

    @Override
    public void toggleMainToolbarVisibility(boolean visible, long duration, long delay) {
        if (mActivity != null && ! mActivity.mOpenMultiPreviewGrid) {
            mActivity.slideUpDown(visible);
            super.toggleMainToolbarVisibility(visible, duration, delay);
        }
    }

    /**
     * Called so the layout no longer holds the activity; later toggles do nothing.
     */
    public void release() {
        mActivity = null;
    }
}
