package com.pspdfkit.document.providers;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): names a file of the renderer's
 * assets, for its native layer.
 */
public class AssetDataProvider {

    private final String assetPath;

    /**
     * Keeps only the path; unlike PSPDFKit's class, this one is no DataProvider.
     */
    public AssetDataProvider(String assetPath) {
        this.assetPath = assetPath;
    }
}
