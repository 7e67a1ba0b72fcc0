/*
 * Shows an HTML snippet, centred, in a WebView with a transparent background, widening any iframe
 * in it to 95% of the view. The background is set again at construction and after each page load.
 * The view reloads on every size change.
 */
package com.elvavia.reader2016.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebMediaView extends WebView implements MediaView<String> {
    private static final String TAG = WebMediaView.class.getSimpleName();

    public WebMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setTransparentBackground();
            }
        });
        setTransparentBackground();
    }

    private void setTransparentBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void open(String content) {
        getSettings().setJavaScriptEnabled(false);
        // Each "<iframe " gains width and height attributes, so "<iframe src=…" becomes "<iframe
        // width=\"95%\" height=\"95%\" src=…"; a null content throws NullPointerException.
        loadData(String.format("<center>%s</center>", content.replace("<iframe ", "<iframe width=\"95%\" height=\"95%\" ")), "text/html; charset=UTF-8", null);
    }

	@Override
	public void close() {
		onPause();
		// Unloads the snippet; showing it again takes another open.
		loadUrl("about:blank");
	}

    @Override
    public void setMiscFileObserver(MiscFileObserver miscFileObserver) {

    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // Fires on every size change, including the first layout, and each one triggers the reload
        // below.
        super.onSizeChanged(w, h, ow, oh);
        Log.d(TAG, "onSizeChanged(w = "+w+", h = "+h+", oldw = "+ow+", oldh = "+oh+")");
        // Reload so the content fits the new size
        reload();
    }
}
