package com.pspdfkit.configuration.page;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): one page or two side by side, or the renderer's choice by screen size. */
public enum PageLayoutMode {
    SINGLE, DOUBLE, AUTO
}
