package org.xwalk.core;

import android.webkit.WebResourceResponse;

/** Stand-in for Crosswalk (org.xwalk.core, a web runtime, not served), handing on to Android's WebView: follows what a view loads; by default lets each load go on. */
public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    /** An answer for the request instead of loading it, or null to load it. */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    /** True when the client handles the navigation itself. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
