package com.pspdfkit.document;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the boxes of a PDF page. */
public enum PdfBox {
    MEDIA_BOX, CROP_BOX
}
