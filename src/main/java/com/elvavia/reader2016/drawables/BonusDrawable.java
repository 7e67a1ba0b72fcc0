/*
 * Adds a pictogram to the tinted rectangle, scaled to 24 dp and drawn at the top-right corner. A
 * notification with no argument, while animations are enabled, starts a two-second animator whose
 * value is used as a rotation angle in degrees. Each update stores that angle and redraws, so the
 * pictogram wobbles in place.
 */
package com.elvavia.reader2016.drawables;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

public class BonusDrawable extends AnnotationsDrawable {
    private Bitmap picto;
    private Paint pictoPaint = new Paint();
    /**
     * Combined with CycleInterpolator(3), the animated value follows 8·sin(6πt), which gives three
     * back-and-forth swings between -8 and 8 degrees that end back at 0.
     */
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 8f);
    Interpolator interpolator = new CycleInterpolator(3);
    float angle = 0f;

    public BonusDrawable(@NonNull RectF pageCoordinates, int color, int pageIndex, int id, Bitmap picto) {
        super(pageCoordinates, color, pageIndex, id);
        this.picto = picto;
        if (zoneVisible)
            setAlpha(100);
        animator.setDuration(2000);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });

    }

    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        if (picto != null)
            canvas.drawBitmap(rotateBitmap(angle), getX(), getY(), pictoPaint);
    }

    @Override
    protected void animate(Object arg) {
        if (arg == null && useAnnimation)
            animator.start();
    }

    /**
     * Positions the pictogram so its right side meets the right edge of the bounds, using the
     * system display density.
     */
    int getX() {
        return getBounds().right - getPictoSizeForDrawable((Resources.getSystem().getDisplayMetrics().density));
    }

    int getY() {
        return getBounds().top;
    }

    /**
     * Each call scales the source to size×size and then rotates the result, so every frame
     * allocates two new bitmaps.
     */
    protected Bitmap rotateBitmap(float angle) {
        int size = getPictoSizeForDrawable((Resources.getSystem().getDisplayMetrics().density));
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap scaled = Bitmap.createScaledBitmap(picto, size, size, true);
        return Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
    }

    /**
     * Converts 24 dp to pixels; for example, a density of 2.0 gives 48.
     */
    public int getPictoSizeForDrawable(float density) {
        return (int) (24 * density);
    }
}
