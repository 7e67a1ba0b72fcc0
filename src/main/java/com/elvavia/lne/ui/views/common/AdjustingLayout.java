/*
 * A LinearLayout that rewrites each child's layout width (horizontal) or height (vertical) so the
 * children share the layout's own size along its orientation. The shares are either equal or in
 * proportion to each child's measured size. A size change, a layout pass and becoming visible all
 * lead into adjustChildrenSize, which picks the strategy from the adjustment field and then
 * requests a new layout. The middle child gets a few extra pixels through epsilon.
 */
package com.elvavia.lne.ui.views.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elvavia.lne.R;

public class AdjustingLayout extends LinearLayout {

    private static final String TAG = "AdjustingLayout";

    /**
     * LINEAR splits the size into equal parts; PROPORTIONAL keeps the ratio of the children's
     * measured sizes.
     */
    public enum Adjustment {
        LINEAR, PROPORTIONAL
    }

    /**
     * Stays LINEAR for the Context-only constructor; the attribute constructor replaces it from
     * XML.
     */
    private Adjustment adjustment = Adjustment.LINEAR;

    public AdjustingLayout(Context context) {
        super(context);
    }

    public AdjustingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdjustingLayout);
        // The integer attribute at index 0 is used as an ordinal into Adjustment, so 0 selects
        // LINEAR and 1 PROPORTIONAL; when the attribute is absent it falls back to LINEAR.
        adjustment = Adjustment.values()[a.getInt(0, Adjustment.LINEAR.ordinal())];
        a.recycle();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == VISIBLE) {
            // Passing 0 as the old size makes the w != oldw or h != oldh test in both strategies
            // pass for any nonzero size, which forces a full recompute.
            adjustChildrenSize(getMeasuredWidth(), getMeasuredHeight(), 0, 0);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustChildrenSize(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Old size given as 0 for the same reason as in onVisibilityChanged, so every layout pass
        // recomputes the children.
        adjustChildrenSize(r - l, b - t, 0, 0);
    }

    private void adjustChildrenSize(int w, int h, int oldw, int oldh) {

        // nothing to adjust until the layout has a size
        if (w == 0 || h == 0) {
            return;
        }

        // Any value other than LINEAR takes the proportional path.
        if (adjustment == Adjustment.LINEAR) {
            linearAdjusting(w, h, oldw, oldh);
        } else {
            proportionalAdjusting(w, h, oldw, oldh);
        }

        // The children's layout params were changed in place, so a new layout is requested for
        // them to be measured again.
        requestLayout();
    }

    private void linearAdjusting(int w, int h, int oldw, int oldh) {

        final int childCount = getChildCount();
        View child = null;

        // case HORIZONTAL
        if (getOrientation() == HORIZONTAL && w != oldw) {

            // common width for children
            for (int i = 0; i < childCount; ++i) {
                child = getChildAt(i);
                // Integer division drops the remainder. For example, w=100 with 3 children gives
                // 33 each, and epsilon adds 3 to child 1, giving 33, 36 and 33.
                child.getLayoutParams().width = w / childCount + epsilon(i);
            }
        }
        else if (getOrientation() == VERTICAL && h != oldh) {

            for (int i = 0; i < childCount; ++i) {
                child = getChildAt(i);
                // Same equal split as the horizontal case, applied to heights; if the orientation
                // matches but the size did not change, nothing is written.
                child.getLayoutParams().height = h / childCount + epsilon(i);
            }
        }
    }

    /**
     * Each child's new size works out to w * measured / totalMeasured, plus epsilon.
     */
    private void proportionalAdjusting(int w, int h, int oldw, int oldh) {

        final int childCount = getChildCount();
        View child = null;

        // proportional to children's size
        int originalSize[] = new int[childCount];
        int totalOriginalSize = 0;

        if (getOrientation() == HORIZONTAL && w != oldw) {

            for (int i = 0; i < childCount; ++i) {
                child = getChildAt(i);
                originalSize[i] = child.getMeasuredWidth();
                // If any child has no measured size yet, the method returns before any layout
                // param is written, so all children keep their current sizes.
                if (originalSize[i] <= 0) {
                    return;
                }
                totalOriginalSize += child.getMeasuredWidth();
            }

            for (int i = 0; i < childCount; ++i) {
                child = getChildAt(i);

                float ratio = ((float) totalOriginalSize) / originalSize[i];
                // The ratio is total/own, so w/ratio equals w*own/total. For example, children
                // measured at 100 and 300 in w=800 get ratios 4 and 1.33, so the sizes are 200 and
                // 600, and epsilon adds 2 to child 1, giving 602.
                child.getLayoutParams().width = (int) (w / ratio) + epsilon(i);
                Log.d(TAG, "child width = " + child.getLayoutParams().width);
            }
        }
        else if (getOrientation() == VERTICAL && h != oldh) {

            for (int i = 0; i < childCount; ++i) {
                child = getChildAt(i);
                originalSize[i] = child.getMeasuredHeight();
                if (originalSize[i] <= 0) {
                    return;
                }
                totalOriginalSize += child.getMeasuredHeight();
            }

            for (int i = 0; i < childCount; ++i) {
                child = getChildAt(i);

                float ratio = ((float) totalOriginalSize) / originalSize[i];
                // Same proportional computation as the horizontal branch, using measured heights
                // and h.
                child.getLayoutParams().height = (int) (h / ratio) + epsilon(i);
            }
        }
    }

    private int epsilon(int k) {
        // Returns the child count for the child at index count/2 (the upper of the two middle
        // children when the count is even) and 0 for all others. For example, with 4 children
        // index 2 gets +4.
        return (getChildCount() / 2 == k) ? getChildCount() : 0;
    }
}
