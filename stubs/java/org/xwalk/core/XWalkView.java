package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Stand-in for Crosswalk (org.xwalk.core, a web runtime, not served), handing on to Android's WebView: a web view with scripts on, whose loads a resource client follows. */
public class XWalkView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setResourceClient(final XWalkResourceClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return client.shouldInterceptLoadRequest(XWalkView.this, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(XWalkView.this, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }
        });
    }

    /** Loads the URL, or the content with the URL as its base when content is given. */
    @SuppressWarnings("deprecation")
    public void load(String url, String content) {
        getSettings().setAllowUniversalAccessFromFileURLs(
                XWalkPreferences.getValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE));
        WebView.setWebContentsDebuggingEnabled(XWalkPreferences.getValue(XWalkPreferences.REMOTE_DEBUGGING));
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    /** A null object takes the named interface away. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (object == null) {
            removeJavascriptInterface(name);
        } else {
            super.addJavascriptInterface(object, name);
        }
    }

    public void onDestroy() {
        destroy();
    }
}
