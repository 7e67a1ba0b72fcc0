package com.pspdfkit.document;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the PDF versions. */
public enum PdfVersion {
    PDF_1_0, PDF_1_1, PDF_1_2, PDF_1_3, PDF_1_4, PDF_1_5, PDF_1_6, PDF_1_7
}
