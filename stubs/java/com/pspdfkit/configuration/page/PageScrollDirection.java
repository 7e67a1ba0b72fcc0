package com.pspdfkit.configuration.page;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the direction pages follow each other. */
public enum PageScrollDirection {
    HORIZONTAL
}
