/*
 * Base layout for media views whose content must first be written to a local file. It shows a
 * blocking loading screen, copies the content in a background AsyncTask, then either lets the
 * subclass open the file or shows a warning icon with a toast. Subclasses supply getCacheFile and
 * openCacheFile, add their player UI through attachMediaPlayerView, and call onMediaPlayerOpen
 * once ready. Each state method switches the visibility of the player container, loading screen,
 * progress wheel and warning icon together.
 */
package com.elvavia.reader2016.media;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.CallSuper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.articles.contentproviderutils.ContentSourceProvider;
import com.elvavia.reader2016.utils.files.FileManager;

import java.io.File;
import java.io.IOException;

public abstract class CacheMediaView<T> extends RelativeLayout implements MediaView<T> {

    private RelativeLayout m_loadingScreen, m_playerViewContainer;
    private ProgressBar m_progressWheel;
    private ImageView m_warningIcon;

    public CacheMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both hooks run inside the super constructor, before any subclass field initializers.
        // Overrides must call super first, because these fields are used afterwards.
        initViews();
        initListeners();
    }

    @CallSuper
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.media_cache, this);
        m_playerViewContainer = (RelativeLayout) findViewById(R.id.playerViewContainer);
        m_loadingScreen = (RelativeLayout) findViewById(R.id.loadingScreen);
        m_progressWheel = (ProgressBar) findViewById(R.id.progressWheel);
        m_warningIcon = (ImageView) findViewById(R.id.warningIcon);
    }

    @CallSuper
    protected void initListeners() {
        // Returning true consumes every touch on the loading or warning screen, so nothing
        // underneath reacts while content is being cached.
        m_loadingScreen.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    protected final void attachMediaPlayerView(View view) {
        m_playerViewContainer.addView(view);
    }

    /**
     * getCacheFile is read at call time, so the subclass must have set its file before calling
     * this. The callbacks arrive through onPostExecute on the UI thread. Progress values are
     * ignored here.
     */
    protected final void launchCaching(ContentSourceProvider.ContentSaver contentSaver) {
        showLoadingScreen();
        AsyncCacher.saveIntoCache(getCacheFile(), contentSaver, new CacheFileSaveListener() {
            @Override
            public void onCacheFileSaved() {
                openCacheFile();
            }

            @Override
            public void onCacheFileSavingFailed() {
                showWarningScreen(getContext().getString(R.string.cachingFailed));
            }

            @Override
            public void onCachingProgressPercent(int percent) {
            }
        });
    }

    protected final void onMediaPlayerOpen() {
        m_playerViewContainer.setVisibility(VISIBLE);
        m_loadingScreen.setVisibility(GONE);
    }

    protected final void showLoadingScreen() {
        m_playerViewContainer.setVisibility(INVISIBLE);
        m_loadingScreen.setVisibility(VISIBLE);
        m_progressWheel.setVisibility(VISIBLE);
        m_warningIcon.setVisibility(GONE);
    }

    /**
     * A null message skips the toast but still shows the warning icon in place of the progress
     * wheel.
     */
    protected final void showWarningScreen(String message) {
        m_playerViewContainer.setVisibility(INVISIBLE);
        if (message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        m_loadingScreen.setVisibility(VISIBLE);
        m_progressWheel.setVisibility(GONE);
        m_warningIcon.setVisibility(VISIBLE);
    }

    @CallSuper
    @Override
    public void close() {
        m_playerViewContainer.setVisibility(INVISIBLE);
        m_loadingScreen.setVisibility(VISIBLE);
        m_progressWheel.setVisibility(GONE);
        m_warningIcon.setVisibility(GONE);
    }

    protected interface CacheFileSaveListener {
        void onCacheFileSaved();

        void onCacheFileSavingFailed();

        void onCachingProgressPercent(int percent);
    }

    /**
     * A save request carries a saver. A delete request is marked only by a null saver, so exactly
     * one of isSaveOrder and isDeleteOrder is true.
     */
    protected static class CacheRequest {
        private final File cacheFile;
        private final ContentSourceProvider.ContentSaver saver;

        private static CacheRequest createSaveRequest(File audioCacheFile,
                ContentSourceProvider.ContentSaver contentSaver) {
            return new CacheRequest(audioCacheFile, contentSaver);
        }

        private static CacheRequest createDeleteRequest(File audioCacheFile) {
            return new CacheRequest(audioCacheFile, null);
        }

        private CacheRequest(File audioCacheFile,
                ContentSourceProvider.ContentSaver contentSaver) {
            this.cacheFile = audioCacheFile;
            this.saver = contentSaver;
        }

        public boolean isSaveOrder() {
            return saver != null;
        }

        public boolean isDeleteOrder() {
            return saver == null;
        }
    }

    /**
     * A new task is built for every request, since an AsyncTask instance can be executed only
     * once.
     */
    protected static class AsyncCacher extends AsyncTask<CacheRequest, Integer, Boolean>
            implements FileManager.SavingProgressListener {

        private CacheFileSaveListener m_listener;

        public static void saveIntoCache(File audioCacheFile,
                ContentSourceProvider.ContentSaver contentSaver, CacheFileSaveListener listener) {
            AsyncCacher asyncCacher = new AsyncCacher();
            // The listener is set before execute, so the result callback cannot be missed.
            asyncCacher.setCacheFileSaveListener(listener);
            asyncCacher.execute(CacheRequest.createSaveRequest(audioCacheFile, contentSaver));
        }

        public static void deleteFromCache(File audioCacheFile) {
            // A delete has no listener, so its completion is not reported.
            new AsyncCacher().execute(CacheRequest.createDeleteRequest(audioCacheFile));
        }

        private void setCacheFileSaveListener(CacheFileSaveListener listener) {
            m_listener = listener;
        }

        @Override
        protected Boolean doInBackground(CacheRequest... params) {
            // Only the first request is handled; the static helpers always pass exactly one.
            CacheRequest request = params[0];
            if (request.isSaveOrder()) {
                // Deletes the whole parent folder before saving, which clears every earlier file
                // cached in that folder.
                FileManager.deleteFile(request.cacheFile.getParentFile());
                try {
                    // The saver's boolean becomes the task result, and false leads to
                    // onCacheFileSavingFailed. Any IOException is turned into false as well.
                    return request.saver.saveIntoFile(request.cacheFile);
                } catch (IOException e) {
                    Log.e(getClass().getName(), "AsyncCacher doInBackground Error", e);
                    return false;
                }
            } else {
                FileManager.deleteFile(request.cacheFile);
                return true;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (m_listener != null) {
                m_listener.onCachingProgressPercent(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean isDone) {
            // A null listener, as with deletes, means the result is dropped.
            if (m_listener != null) {
                if (isDone) {
                    m_listener.onCacheFileSaved();
                } else {
                    m_listener.onCacheFileSavingFailed();
                }
            }
        }

        @Override
        public void onSavingProgress(int percent) {
            // publishProgress delivers the value to onProgressUpdate on the UI thread.
            publishProgress(percent);
        }
    }

    /**
     * Must return the target file by the time launchCaching is called.
     */
    protected abstract File getCacheFile();

    /**
     * Called on the UI thread once the cache file has been written successfully.
     */
    protected abstract void openCacheFile();

}
