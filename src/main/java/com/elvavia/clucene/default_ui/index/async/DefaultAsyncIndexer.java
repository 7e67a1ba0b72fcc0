/*
 * Runs searches on one background SearchThread owned by this object, so searches and posted
 * runnables execute one at a time in posting order.
 */
package com.elvavia.clucene.default_ui.index.async;

import com.elvavia.clucene.default_ui.index.CancellableIndexer;
import com.elvavia.clucene.default_ui.index.SearchResult;

public class DefaultAsyncIndexer<T extends SearchResult, U extends CancellableIndexer>
        extends AsyncIndexer<T, U> {
    private final SearchThread<T> m_thread = new SearchThread<T>();

    public DefaultAsyncIndexer(final U indexer) {
        super(indexer);
    }

    @Override
    protected void _searchAsync(final String queryStr, final SearchCallback<T> callback) {
        m_thread.postSearch(m_indexer, queryStr, (SearchCallback) callback);
    }

    protected void postRunnable(final Runnable runnable) {
        m_thread.postRunnable(runnable);
    }

    public void close() {
        // The indexer is asked to cancel before queued work is dropped and the thread is told to
        // quit.
        cancel();
        m_thread.safeStop();
    }
}
