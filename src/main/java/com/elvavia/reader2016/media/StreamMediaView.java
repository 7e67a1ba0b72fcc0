/*
 * A WebView base that loads a page from a subclass-supplied URL and serves one resource of that
 * page, the one at the interception URL, from a given InputStream instead of fetching it. open
 * applies the settings once, installs a client that holds the stream, then loads the page. close
 * pauses the view, blanks it and closes the stream. Subclasses supply only the page URL, the
 * interception URL and the MIME type.
 */
package com.elvavia.reader2016.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamMediaView extends WebView implements MediaView<InputStream> {
    private static final String TAG = StreamMediaView.class.getSimpleName();

	private StreamMediaClient m_streamClient;
	/**
	 * Guards init so the settings and chrome client are applied only on the first open.
	 */
	private boolean m_isInit = false;

	public StreamMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void open(InputStream inputStream) {
        // Settings are applied before loadUrl so that they take effect for this page load.
        init();
        // A new client, holding the new stream, replaces the previous one on every open.
        m_streamClient = new StreamMediaClient(inputStream, getSrcInterceptionUrl(), getSrcMimeType());
        setWebViewClient(m_streamClient);
        loadUrl(getWebPageUrl());
    }

    private void init() {
        if (!m_isInit) {
            setWebChromeClient(new WebChromeClient());

            WebSettings webSettings = getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setUseWideViewPort(true);

            m_isInit = true;
        }
    }

	@Override
	public final void close() {
		// close must follow open: m_streamClient is only set there, so an earlier call throws
		// NullPointerException.
		onPause();
		// The page is unloaded before the stream it reads from is closed.
		loadUrl("about:blank");
		m_streamClient.closeStream();
	}

    protected abstract String getWebPageUrl();

    protected abstract String getSrcInterceptionUrl();

    protected abstract String getSrcMimeType();

	private static class StreamMediaClient extends WebViewClient {
		private final String m_srcInterceptionUrl;
		private final String m_srcMimeType;

		private final InputStream m_src;

		public StreamMediaClient(InputStream src, String srcInterceptionUrl, String srcMimeType) {
			m_src = src;
			m_srcInterceptionUrl = srcInterceptionUrl;
			m_srcMimeType = srcMimeType;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The intercepted source is served from the stream, never navigated to
			return url.equals(m_srcInterceptionUrl) ? true : super.shouldOverrideUrlLoading(view, url);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// This is the API 21+ overload; the String overload below covers older platforms, and
			// both go to intercept for the same URL.
			if (request.getUrl().toString().equals(m_srcInterceptionUrl)) {
				return intercept();
			} else {
				return super.shouldInterceptRequest(view, request);
			}
		}

        @SuppressWarnings("deprecation") //use shouldInterceptRequest(WebView view, WebResourceRequest request) for API 21+
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (url.equals(m_srcInterceptionUrl)) {
				return intercept();
			} else {
				return super.shouldInterceptRequest(view, url);
			}
		}

		private WebResourceResponse intercept() {
            Log.e(TAG, "Intercepting "+m_srcInterceptionUrl);

            // Each intercepted request gets the same stream object; a stream can be read only
            // once, so a second request for the URL receives only what is left of it.
            return new WebResourceResponse(m_srcMimeType, "UTF-8", m_src);
		}

		public void closeStream() {
            try {
                m_src.close();
            } catch (IOException e) {
                Log.e(getClass().getName(), "closeStream", e);
            }
        }
	}
}
