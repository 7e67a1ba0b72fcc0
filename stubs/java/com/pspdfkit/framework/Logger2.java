package com.pspdfkit.framework;

import android.util.Log;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the renderer's log. */
public final class Logger2 {

    private Logger2() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
