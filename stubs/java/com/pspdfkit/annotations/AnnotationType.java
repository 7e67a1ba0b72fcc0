package com.pspdfkit.annotations;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): the kinds of annotation (the PDF
 * subtypes), in the same order as the native layer's NativeAnnotationType.
 */
public enum AnnotationType {
    UNDEFINED, NOTE, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE, SQUIGGLY,
    STRIKEOUT, STAMP, CARET, INK, POPUP, FILE, SOUND, RICHMEDIA, SCREEN, WIDGET, WATERMARK, TRAPNET, TYPE3D, REDACT
}
