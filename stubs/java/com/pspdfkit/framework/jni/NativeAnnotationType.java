package com.pspdfkit.framework.jni;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): the native layer's annotation kinds, in the
 * same order as AnnotationType.
 */
public enum NativeAnnotationType {
    UNDEFINED, NOTE, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE, SQUIGGLY,
    STRIKEOUT, STAMP, CARET, INK, POPUP, FILE, SOUND, RICHMEDIA, SCREEN, WIDGET, WATERMARK, TRAPNET, TYPE3D, REDACT
}
