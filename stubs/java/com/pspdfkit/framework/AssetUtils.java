package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): where the renderer's own assets lie. */
public final class AssetUtils {

    private AssetUtils() {
    }

    public static String getAssetPath(String name) {
        return "pspdfkit/" + name;
    }
}
