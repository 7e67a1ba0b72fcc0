package com.pspdfkit.framework;

import com.pspdfkit.document.providers.AssetDataProvider;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): hands a data provider to the native layer. */
public final class DataProviderShim {

    private final AssetDataProvider provider;

    public DataProviderShim(AssetDataProvider provider) {
        this.provider = provider;
    }
}
