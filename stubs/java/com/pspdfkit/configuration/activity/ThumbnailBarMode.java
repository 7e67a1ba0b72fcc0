package com.pspdfkit.configuration.activity;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): how the thumbnail bar shows; the stand-in has none. */
public enum ThumbnailBarMode {
    THUMBNAIL_BAR_MODE_NONE
}
