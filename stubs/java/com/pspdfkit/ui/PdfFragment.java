package com.pspdfkit.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): shows one page of the activity's document at
 * a time, fitted to its DocumentView, and hands the page's drawables their transformation.
 */
public class PdfFragment {

    private final PdfActivity activity;
    @Nullable private final DocumentView documentView;
    private PdfDocument document;
    private int pageIndex;
    private float zoomScale = 1f;
    private final List<PdfDrawableProvider> drawableProviders = new ArrayList<>();
    private final Runnable refreshDrawables = this::refreshDrawables;

    /**
     * Unlike PSPDFKit's PdfFragment, which is an Android Fragment that the app places in its
     * layout, this stub is a plain object with no lifecycle of its own; the activity builds it
     * with its DocumentView.
     */
    PdfFragment(@NonNull PdfActivity activity, @Nullable DocumentView documentView) {
        this.activity = activity;
        this.documentView = documentView;
        if (documentView != null) {
            documentView.setFragment(this);
        }
    }

    void setDocument(@NonNull PdfDocument document, int pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
        refreshDrawables();
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        setPageIndex(pageIndex, false);
    }

    /** Shows the page; a change of page is reported to the activity's onPageChanged. */
    public void setPageIndex(int pageIndex, boolean animated) {
        // The animated flag is ignored here, so the page always changes at once, whereas PSPDFKit
        // can animate the change.
        if (document == null) {
            return;
        }
        if (pageIndex < 0 || pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        if (pageIndex != this.pageIndex) {
            this.pageIndex = pageIndex;
            zoomScale = 1f;
            refreshDrawables();
            activity.onPageChanged(document, pageIndex);
        }
    }

    /** For the document view: goes by step pages, within the document. */
    public boolean turnPage(int step) {
        int target = pageIndex + step;
        if (document == null || target < 0 || target >= document.getPageCount()) {
            return false;
        }
        setPageIndex(target, true);
        return true;
    }

    public float getZoomScale(int pageIndex) {
        return pageIndex == this.pageIndex ? zoomScale : 1f;
    }

    /** Zooms the page shown; the stand-in zooms at once, around the page's centre. */
    public void zoomTo(int x, int y, int pageIndex, float scale, long duration) {
        if (pageIndex == this.pageIndex) {
            zoomScale = scale;
            refreshDrawables();
        }
    }

    /** Turns a point of the document view into PDF points of the page; false if none can be had. */
    public boolean convertViewPointToPdfPoint(@NonNull PointF point, int pageIndex) {
        Matrix toView = pdfToViewTransformation(pageIndex);
        Matrix toPdf = new Matrix();
        if (toView == null || !toView.invert(toPdf)) {
            return false;
        }
        float[] xy = {point.x, point.y};
        toPdf.mapPoints(xy);
        point.set(xy[0], xy[1]);
        return true;
    }

    public void registerDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.add(provider);
        provider.addObserver(refreshDrawables);
        refreshDrawables();
    }

    public void unregisterDrawableProvider(@NonNull PdfDrawableProvider provider) {
        drawableProviders.remove(provider);
        provider.removeObserver(refreshDrawables);
    }

    /** For the document view: a tap on the page is a click, with the annotation under it if any. */
    public boolean onPageTap(@NonNull MotionEvent event) {
        if (document == null) {
            return false;
        }
        PointF point = new PointF(event.getX(), event.getY());
        Annotation clicked = null;
        if (convertViewPointToPdfPoint(point, pageIndex)) {
            for (Annotation annotation : document.getAnnotationProvider().getAnnotations(pageIndex)) {
                RectF box = annotation.getBoundingBox();
                box.sort();
                if (box.contains(point.x, point.y)) {
                    clicked = annotation;
                }
            }
        }
        return activity.onPageClick(document, pageIndex, event, point, clicked);
    }

    /** Asks each provider for the page's drawables again and places them on the page. */
    private void refreshDrawables() {
        Matrix transformation = pdfToViewTransformation(pageIndex);
        if (transformation == null) {
            return;
        }
        for (PdfDrawableProvider provider : drawableProviders) {
            List<? extends PdfDrawable> drawables = provider.getDrawablesForPage(activity, document, pageIndex);
            if (drawables != null) {
                for (PdfDrawable drawable : drawables) {
                    drawable.updatePDFToViewTransformation(transformation);
                }
            }
        }
    }

    /** The page fitted to the document view and zoomed: PDF points (y up) to view pixels (y down). */
    @Nullable
    private Matrix pdfToViewTransformation(int pageIndex) {
        if (document == null || documentView == null) {
            return null;
        }
        RectF box = document.getPageBox(pageIndex, PdfBox.CROP_BOX);
        float scale = zoomScale * Math.min(documentView.getWidth() / box.width(), documentView.getHeight() / box.height());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, -scale);
        matrix.postTranslate((documentView.getWidth() - box.width() * scale) / 2 - box.left * scale,
                (documentView.getHeight() - box.height() * scale) / 2 + box.bottom * scale);
        return matrix;
    }
}
