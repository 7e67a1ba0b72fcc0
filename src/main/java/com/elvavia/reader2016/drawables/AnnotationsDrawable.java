/*
 * Draws a tinted rectangle over a PDF page through the PSPDFKit drawable system. The drawable
 * keeps its area in page coordinates and maps it to view pixels whenever the PDF-to-view
 * transformation changes, then paints its bounds with the current alpha. As an Observer, it passes
 * each notification to animate, which subclasses override to react. The static flags set through
 * the synchronized setters are shared by every instance and read by subclasses.
 */
package com.elvavia.reader2016.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.Observable;
import java.util.Observer;

public class AnnotationsDrawable extends PdfDrawable implements Observer {
    /**
     * A 0–255 paint alpha, so a value of 100 gives a partial tint rather than an opaque fill.
     */
    protected static final int ALPHA_MAX = 100;
    protected static boolean useAnnimation = true;
    protected static boolean zoneVisible = false;
    @NonNull
    protected Paint paint = new Paint();
    @NonNull
    protected RectF screenCoordinates = new RectF();
    int pageIndex;
    int id;
    @NonNull
    protected RectF pageCoordinates;
    /**
     * Starts at 0, so the rectangle stays invisible until setAlpha raises it.
     */
    int alpha = 0;

    public AnnotationsDrawable(@NonNull RectF pageCoordinates, int color, int pageIndex, int id) {
        super();
        this.pageIndex = pageIndex;
        this.id = id;
        paint.setColor(color);
        // Only allocates the rectangle that the setter copies into; the real position comes from
        // setPageCoordinates on the next line.
        this.pageCoordinates = new RectF(0, 0, pageCoordinates.width(), pageCoordinates.height());
        setPageCoordinates(pageCoordinates);

    }

    public void draw(@NonNull Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @UiThread
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public void updatePDFToViewTransformation(@NonNull Matrix transformation) {
        super.updatePDFToViewTransformation(transformation);
        updateScreenCoordinates();
    }

    public void setPageCoordinates(@NonNull RectF pageCoordinates) {
        this.pageCoordinates.set(pageCoordinates);
        updateScreenCoordinates();
    }

    /**
     * Maps page coordinates into screenCoordinates, then rounds outward to whole pixels so the
     * bounds fully cover the area (left 10.4 and right 20.2 become 10 and 21), and stores the
     * result as the drawable bounds.
     */
    private void updateScreenCoordinates() {
        getPDFToPageTransformation().mapRect(screenCoordinates, pageCoordinates);
        Rect currentBounds = getBounds();
        screenCoordinates.roundOut(currentBounds);
        setBounds(currentBounds);

    }


    @Override
    public void update(Observable o, Object arg) {
        animate(arg);
    }

    protected void animate(Object arg) {
    }

    public static synchronized void setZonIsVisible(boolean zoneVisible) {
        AnnotationsDrawable.zoneVisible = zoneVisible;
    }

    public static synchronized void setUseAnimation(boolean useAnnimation) {
        AnnotationsDrawable.useAnnimation = useAnnimation;
    }

    public int getPageIndex() {
        return pageIndex;
    }


    public int getId() {
        return id;
    }

}
