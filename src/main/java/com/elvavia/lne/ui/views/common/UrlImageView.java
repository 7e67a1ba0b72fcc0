/*
 * An ImageView that shows a placeholder, then the bitmap for a URL, taken first from an optional
 * Provider and otherwise downloaded through a shared Volley queue. Each new URL increments
 * m_currentToken through forceDefaultSrc. Every async callback captures the token when it is
 * created and acts only if the token still matches, so late results for an earlier URL are
 * dropped. In icon mode the placeholder is shown CENTER_INSIDE, while the caller's scale type is
 * kept in m_savedScaleType and restored when a real bitmap arrives.
 */
package com.elvavia.lne.ui.views.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.elvavia.lne.R;
import com.elvavia.lne.utils.callbacks.BitmapResponseCallback;
import com.elvavia.lne.utils.callbacks.ProvisionCallback;
import com.elvavia.lne.utils.listeners.ImageDownloadListener;
import com.elvavia.lne.utils.providers.Provider;

public class UrlImageView extends ImageView {

    /**
     * MODE_ICON shows the placeholder centred and swaps scale types; MODE_PLACEHOLDER shows it
     * with the view's own scale type.
     */
    private static final int MODE_ICON = 0;
    private static final int MODE_PLACEHOLDER = 1;
    private static final int DEFAULT_DEFAULT_ICON_ID = R.drawable.news_placeholder;
    private static final int ALERT_ICON_ID = R.drawable.news_placeholder;

    /**
     * Incremented on every forceDefaultSrc; callbacks compare against it.
     */
    protected int m_currentToken = 0;

    private String m_url;

    private ScaleType m_savedScaleType;
    private int m_defaultSrcId;
    private final int m_defaultSrcMode;
    /**
     * True while an icon is shown; during that time setScaleType only records the requested type.
     */
    private boolean m_iconizing;

    /**
     * Static, so one queue is shared by all instances; it is created lazily from the application
     * context on the first setImageUrl.
     */
    private static RequestQueue s_requestQueue;
    private ImageDownloadListener m_imageDownloadListener;
    private Provider<Bitmap> m_provider;
    private ImageRequest m_request;

    public UrlImageView(Context context) {
        super(context);
        m_defaultSrcId = R.drawable.news_placeholder;
        m_defaultSrcMode = MODE_ICON;
        initDefault();
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.UrlImageView, 0, 0);
        m_defaultSrcId = array.getResourceId(0, R.drawable.news_placeholder);
        m_defaultSrcMode = array.getInt(1, MODE_ICON);
        array.recycle();
        initDefault();
    }

    private void initDefault() {
        m_savedScaleType = getScaleType();
        // A src already set from XML is kept; otherwise the placeholder is shown.
        if (getDrawable() == null) {
            forceDefaultSrc();
        }
    }

    private void iconize(int res) {
        m_iconizing = true;
        // Calls super directly so the override does not overwrite m_savedScaleType with
        // CENTER_INSIDE.
        super.setScaleType(ScaleType.CENTER_INSIDE);
        setImageResource(res);
    }

    private void uniconize(Bitmap bm) {
        m_iconizing = false;
        super.setScaleType(m_savedScaleType);
        setImageBitmap(bm);
    }

    public void forceDefaultSrc() {
        // Incrementing the token here makes every pending callback stale.
        m_currentToken++;
        if (m_defaultSrcMode == MODE_ICON) {
            iconize(m_defaultSrcId);
        } else {
            setImageResource(m_defaultSrcId);
        }
    }

    private void applySrc(Bitmap bm) {
        if (m_defaultSrcMode == MODE_ICON) {
            uniconize(bm);
        } else {
            setImageBitmap(bm);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (!m_iconizing) {
            super.setScaleType(scaleType);
        }
        m_savedScaleType = scaleType;
    }

    public void setImageProvider(Provider<Bitmap> provider) {
        m_provider = provider;
    }

    public void setImageUrl(String url) {
        // url must be non-null; setting the same URL again does nothing.
        if (!url.equals(m_url)) {
            m_url = url;
            if (s_requestQueue == null) {
                s_requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
            }
            // The placeholder is shown and the token bumped before the new lookup, so results for
            // the previous URL are ignored.
            forceDefaultSrc();
            if (m_provider != null) {
                m_provider.getProvision(m_url, new TokenizedImageProvisionCallback(m_currentToken));
            } else {
                downloadImage();
            }
        }
    }

    private void downloadImage() {
        TokenizedImageUrlCallback imageUrlCallback = new TokenizedImageUrlCallback(m_currentToken);
        if (m_request != null) {
            // The previous request is cancelled; a response already delivered is filtered by the
            // token check.
            m_request.cancel();
        }
        // Max width and height of 0 ask Volley for the full-size decode; the same callback object
        // serves as both success and error listener.
        m_request = new ImageRequest(m_url, imageUrlCallback, 0, 0, null, imageUrlCallback);
        s_requestQueue.add(m_request);
    }

    public void setImageDownloadListener(ImageDownloadListener listener) {
        m_imageDownloadListener = listener;
    }

    protected void notifyImageDownloaded(Bitmap bitmap) {

        if (m_provider != null) {
            // Stores the downloaded bitmap in the provider under its URL, so a later setImageUrl
            // with that URL can be served from the provider.
            m_provider.setProvision(m_url, bitmap);
        }

        if (m_imageDownloadListener != null) {
            m_imageDownloadListener.onImageDownloaded(this, bitmap);
        }
    }

    protected void notifyImageDownloadFailed() {

        if (m_imageDownloadListener != null) {
            m_imageDownloadListener.onImageDownloadFailed(this);
        }
    }

    private class TokenizedImageProvisionCallback implements ProvisionCallback<Bitmap> {

        private final int callbackToken;

        public TokenizedImageProvisionCallback(int callbackToken) {
            this.callbackToken = callbackToken;
        }

        @Override
        public void onProvisionFound(Bitmap provision) {
            if (callbackToken == m_currentToken) {
                applySrc(provision);
            }
        }

        @Override
        public void onProvisionNotFound() {
            if (callbackToken == m_currentToken) {
                // On a provider miss, the image is downloaded only if this URL is still current.
                downloadImage();
            }
        }
    }


    private class TokenizedImageUrlCallback implements BitmapResponseCallback {

        private final int callbackToken;

        private TokenizedImageUrlCallback(int callbackToken) {
            this.callbackToken = callbackToken;
        }

        @Override
        public void onResponse(Bitmap response) {
            if (callbackToken == m_currentToken) {
                applySrc(response);
                notifyImageDownloaded(response);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (callbackToken == m_currentToken) {
                // In icon mode a failure shows the alert icon; in placeholder mode the placeholder
                // stays.
                if (m_defaultSrcMode == MODE_ICON) {
                    iconize(ALERT_ICON_ID);
                }
                notifyImageDownloadFailed();
            }
        }
    }
}
