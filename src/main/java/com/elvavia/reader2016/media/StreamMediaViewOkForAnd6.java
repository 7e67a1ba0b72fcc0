/*
 * A WebView base that loads a subclass-supplied page and serves the resource at the interception
 * URL from a given InputStream. Unlike StreamMediaView it applies no WebSettings or chrome client,
 * does not override navigation, and leaves the response encoding null. open installs a client that
 * holds the stream and then loads the page. close pauses the view, blanks it and closes the
 * stream.
 */
package com.elvavia.reader2016.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamMediaViewOkForAnd6 extends WebView implements MediaView<InputStream> {

	private StreamMediaClient m_streamClient;

	public StreamMediaViewOkForAnd6(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void open(InputStream adapter) {
		// The client is installed before loadUrl, so that it is in place when the page requests
		// the intercepted URL.
		m_streamClient = new StreamMediaClient(adapter, getSrcInterceptionUrl(), getSrcMimeType());
		setWebViewClient(m_streamClient);
		loadUrl(getWebPageUrl());
	}

	@Override
	public final void close() {
		onPause();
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

		public StreamMediaClient(InputStream adapter, String srcInterceptionUrl, String srcMimeType) {
			m_src = adapter;
			m_srcInterceptionUrl = srcInterceptionUrl;
			m_srcMimeType = srcMimeType;
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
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
			// The encoding is null, so no charset is declared for the served data; each request
			// receives the same single-use stream.
			return new WebResourceResponse(m_srcMimeType, null, m_src);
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
