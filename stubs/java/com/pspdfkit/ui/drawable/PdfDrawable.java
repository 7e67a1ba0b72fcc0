package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): a drawable laid over a page, placed in PDF
 * points and mapped to the page's view by the transformation the renderer hands it.
 */
public abstract class PdfDrawable extends Drawable {

    private final Matrix pdfToPage = new Matrix();

    public PdfDrawable() {
    }

    /** Called by the renderer when the page moves or is zoomed. */
    public void updatePDFToViewTransformation(@NonNull Matrix transformation) {
        pdfToPage.set(transformation);
    }

    @NonNull
    public Matrix getPDFToPageTransformation() {
        return pdfToPage;
    }
}
