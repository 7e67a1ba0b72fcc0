package com.pspdfkit.document;

import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): where a document was opened
 * from, its data provider or (with none) a URI.
 */
public final class DocumentSource {

    @Nullable private final DataProvider dataProvider;

    public DocumentSource(@Nullable DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    /** Null for a document opened from a URI. */
    @Nullable
    public DataProvider getDataProvider() {
        return dataProvider;
    }
}
