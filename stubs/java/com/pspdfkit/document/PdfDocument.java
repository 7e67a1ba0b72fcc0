package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;

import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): an open PDF document. Apache
 * PDFBox reads its pages, boxes and labels; pages are not drawn.
 */
public class PdfDocument {

    private final String uid;
    private final DocumentSource documentSource;
    private final RectF[] mediaBoxes;
    private final RectF[] cropBoxes;
    @Nullable private final String[] labels;
    protected AnnotationProvider annotationProvider;

    /**
     * Reads the document from its bytes, decrypting it with the password when one is given.
     *
     * @throws IOException when the bytes are no PDF or the password does not open it
     */
    protected PdfDocument(byte[] data, @Nullable String password, @NonNull String uid,
                          @NonNull DocumentSource documentSource) throws IOException {
        this.uid = uid;
        this.documentSource = documentSource;
        try (PDDocument pdf = Loader.loadPDF(data, password == null ? "" : password)) {
            int count = pdf.getNumberOfPages();
            mediaBoxes = new RectF[count];
            cropBoxes = new RectF[count];
            for (int i = 0; i < count; i++) {
                PDPage page = pdf.getPage(i);
                mediaBoxes[i] = toRectF(page.getMediaBox());
                cropBoxes[i] = toRectF(page.getCropBox());
            }
            PDPageLabels pageLabels = pdf.getDocumentCatalog().getPageLabels();
            labels = pageLabels != null ? pageLabels.getLabelsByPageIndices() : null;
        }
    }

    /** PDF points, y upwards: left, bottom, right, top. */
    private static RectF toRectF(PDRectangle box) {
        return new RectF(box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY());
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public int getPageCount() {
        return mediaBoxes.length;
    }

    /**
     * The page's label from the document, or null when it has none; with substitute, a page
     * without a label gets its number (index + 1).
     */
    @Nullable
    public String getPageLabel(int pageIndex, boolean substitute) {
        checkPageIndex(pageIndex);
        String label = labels != null && pageIndex < labels.length ? labels[pageIndex] : null;
        return label == null && substitute ? String.valueOf(pageIndex + 1) : label;
    }

    /** The box in PDF points (left, bottom, right, top). */
    @NonNull
    public RectF getPageBox(int pageIndex, @NonNull PdfBox box) {
        checkPageIndex(pageIndex);
        return new RectF(box == PdfBox.CROP_BOX ? cropBoxes[pageIndex] : mediaBoxes[pageIndex]);
    }

    @NonNull
    public DocumentSource getDocumentSource() {
        return documentSource;
    }

    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    /** A blank page of the given size: the stand-in draws no page content. */
    @NonNull
    public Bitmap renderPageToBitmap(@NonNull Context context, int pageIndex, int width, int height) {
        checkPageIndex(pageIndex);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    private void checkPageIndex(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
    }
}
