package com.pspdfkit.configuration.page;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): how a page fits the screen. */
public enum PageFitMode {
    FIT_TO_SCREEN
}
