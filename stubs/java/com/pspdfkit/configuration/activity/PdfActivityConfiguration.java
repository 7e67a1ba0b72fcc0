package com.pspdfkit.configuration.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;

import java.io.Serializable;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): how a PdfActivity shows its document. The
 * stand-in shows one page at a time under a toolbar with the title; it has no thumbnail bar,
 * outline, annotation or bookmark editor, sharing or printing, so the builder's switches for
 * those change nothing.
 */
public final class PdfActivityConfiguration implements Serializable {

    @Nullable private final String title;

    private PdfActivityConfiguration(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public static final class Builder {

        private String title;

        public Builder(@NonNull Context context) {
        }

        public Builder title(@Nullable String title) {
            this.title = title;
            return this;
        }

        /**
         * These setters ignore their argument and return the builder unchanged; PSPDFKit's builder
         * keeps each setting in the configuration it builds.
         */
        public Builder scrollDirection(PageScrollDirection direction) { return this; }
        public Builder layoutMode(PageLayoutMode mode) { return this; }
        public Builder fitMode(PageFitMode mode) { return this; }
        public Builder firstPageAlwaysSingle(boolean single) { return this; }
        public Builder scrollbarsEnabled(boolean enabled) { return this; }
        public Builder textSelectionEnabled(boolean enabled) { return this; }
        public Builder autosaveEnabled(boolean enabled) { return this; }
        public Builder hidePageNumberOverlay() { return this; }
        public Builder hideDocumentTitleOverlay() { return this; }
        public Builder hideThumbnailGrid() { return this; }
        public Builder setThumbnailBarMode(ThumbnailBarMode mode) { return this; }
        public Builder setAnnotationInspectorEnabled(boolean enabled) { return this; }
        public Builder hideUserInterfaceWhenCreatingAnnotations(boolean hide) { return this; }
        public Builder hideSettingsMenu() { return this; }
        public Builder disableDocumentEditor() { return this; }
        public Builder disableAnnotationEditing() { return this; }
        public Builder disableAnnotationList() { return this; }
        public Builder disableBookmarkEditing() { return this; }
        public Builder disableBookmarkList() { return this; }
        public Builder disableOutline() { return this; }
        public Builder disableShare() { return this; }
        public Builder disablePrinting() { return this; }

        public PdfActivityConfiguration build() {
            return new PdfActivityConfiguration(title);
        }
    }
}
