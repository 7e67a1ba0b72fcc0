/*
 * Highlights a link area. When zones are visible, the area stays at the fixed tint. Otherwise, a
 * notification without an argument, while animations are enabled, animates alpha between 0 and
 * 100. The run lasts four two-second passes: one start plus three reversed repeats, going
 * 0→100→0→100→0, so the area ends invisible again.
 */
package com.elvavia.reader2016.drawables;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class LinkDrawable extends AnnotationsDrawable {

    ValueAnimator animator = ValueAnimator.ofInt(0, 100);
    Interpolator interpolator = new AccelerateInterpolator();

    public LinkDrawable(RectF coords, int color, int pageIndex, int index) {
        super(coords, color, pageIndex, index);
        if (zoneVisible)
            setAlpha(ALPHA_MAX);
        animator.setDuration(2000);
        animator.setRepeatCount(3);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((int) (animation.getAnimatedValue()));
            }
        });
    }

    @Override
    protected void animate(Object arg) {
        // Skipped when zones are visible so the constant ALPHA_MAX tint is not overwritten by the
        // fade.
        if (arg == null && !zoneVisible && useAnnimation) {
            animator.start();
            return;
        }

    }
}
