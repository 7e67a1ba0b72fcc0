/*
 * Reacts to touches on an area with a ripple. When it is notified with a TouchParams and
 * animations are enabled, it grows a circle from the touch point over one second until the circle
 * reaches the farthest corner of its bounds. At the end it calls the callback with its page index
 * and id, then returns to the plain rectangle. A second touch while the ripple runs cancels it
 * instead, and the callback then never fires.
 */
package com.elvavia.reader2016.drawables;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class XMLDrawable extends AnnotationsDrawable {

    Point touch;
    ValueAnimator animator;
    boolean ripple;
    float radius;
    int alphaCircle = 150;
    Interpolator interpolator = new AccelerateInterpolator();

    public XMLDrawable(RectF coords, int color, int pageIndex, int index) {
        super(coords, color, pageIndex, index);
        if (zoneVisible)
            setAlpha(ALPHA_MAX);
    }

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            setRipple(true, (int) animation.getAnimatedValue());
        }
    };
    DrawablesCallback callback;
    Animator.AnimatorListener endListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (callback != null)
                callback.action(pageIndex, id);
            setRipple(false, 0);
            // Clearing the animator lets the next touch start a fresh ripple rather than cancel.
            animator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            callback = null;
            setRipple(false, 0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (ripple) {
            canvas.save();
            paint.setAlpha(80);
            Paint temp = new Paint();

            temp.setAlpha(alphaCircle);
            temp.setColor(paint.getColor());
            // Clipping to the bounds keeps the growing circle inside the rectangle; save and
            // restore undo the clip before later drawing on the canvas.
            canvas.clipRect(getBounds());
            canvas.drawCircle(touch.x, touch.y, radius, temp);
            canvas.clipRect(getBounds());
            canvas.restore();
        } else
            super.draw(canvas);
    }


    @Override
    protected void animate(Object arg) {
        if (arg != null && arg instanceof TouchParams && useAnnimation) {
            if (animator == null) {
                TouchParams params = (TouchParams) arg;
                callback = params.getCallback();
                touch = params.getPoint();
                Log.d("XMLDrawable", this.toString() + " start Animation");
                // Animates the radius as an int from 0 up to the farthest-corner distance computed
                // by getValue.
                animator = ValueAnimator.ofInt(0, getValue(touch));
                animator.setDuration(1000);
                animator.setInterpolator(interpolator);
                animator.addUpdateListener(updateListener);
                animator.addListener(endListener);
                animator.start();
            } else { //cas ou on recoit plusieur TouchEvent on arret l'animation
                setRipple(false, 0);
                animator.removeAllUpdateListeners();
                animator.cancel();
                animator = null;
            }
        }
    }

    protected void setRipple(boolean ripple, int initialRadius) {
        this.ripple = ripple;
        radius = initialRadius;
        invalidateSelf();
    }

    /**
     * Takes the larger of the horizontal distances to either side and the larger of the vertical
     * ones, treating the touch as relative to the bounds origin. For example, bounds of 100×60 and
     * a touch at (30,20) give hypot(70,40), which truncates to 80.
     */
    protected int getValue(Point touch) {
        return (int) Math.hypot(Math.max(touch.x + 0, getBounds().width() - touch.x), Math.max(touch.y + 0, getBounds().height() - touch.y));
    }
}
