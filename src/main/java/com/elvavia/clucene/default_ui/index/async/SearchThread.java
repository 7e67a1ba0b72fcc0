/*
 * Runs searches one after another on a dedicated looper thread. postSearch packs the indexer,
 * query and callback into a message; the handler callback unpacks them on this thread, runs the
 * search and reports to the callback from this thread. safeStop discards pending work and queues a
 * quit.
 */
package com.elvavia.clucene.default_ui.index.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.elvavia.clucene.default_ui.index.Indexer;
import com.elvavia.clucene.default_ui.index.SearchException;
import com.elvavia.clucene.default_ui.index.SearchResult;

class SearchThread<T extends SearchResult> extends HandlerThread {

    private static final int HANDLE_SEARCH = 0;
    private static final int STOP = -1;
    private final Handler m_searchHandler;

    public SearchThread() {
        super(SearchThread.class.getName());
        // getLooper returns null for a thread that has not been started, so start must come before
        // the Handler is built.
        start();
        m_searchHandler = new Handler(getLooper(), new SearchThreadCallback());
    }

    public void postSearch(final Indexer<T> indexer, final String queryStr,
            final SearchCallback<SearchResult> callback) {
        // The array order (0 indexer, 1 query, 2 callback) must match the unpacking in
        // handleMessage.
        final Object[] linkedObjects = new Object[3];
        linkedObjects[0] = indexer;
        linkedObjects[1] = queryStr;
        linkedObjects[2] = callback;
        final Message m = m_searchHandler.obtainMessage(HANDLE_SEARCH, linkedObjects);
        m_searchHandler.sendMessage(m);
    }

    public void safeStop() {
        // A null token removes every pending search and runnable, so STOP is the only work left
        // after any message already running.
        m_searchHandler.removeCallbacksAndMessages(null);
        final Message m = m_searchHandler.obtainMessage(STOP);
        m_searchHandler.sendMessage(m);
    }

    public void postRunnable(final Runnable r) {
        m_searchHandler.post(r);
    }

    private class SearchThreadCallback implements Handler.Callback {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == STOP) {
                quit();
                return true;
            }
            final Object linkedObjects[] = (Object[]) msg.obj;
            final Indexer<T> indexer = (Indexer<T>) linkedObjects[0];
            final String queryStr = (String) linkedObjects[1];
            final SearchCallback<T> callback = (SearchCallback<T>) linkedObjects[2];
            try {
                callback.onSearchResults(indexer.search(queryStr));
            } catch (final SearchException ex) {
                callback.onSearchException(ex);
            }
            return true;
        }
    }
}
