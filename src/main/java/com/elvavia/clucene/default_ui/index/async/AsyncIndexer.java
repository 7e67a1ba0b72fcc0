/*
 * Wraps a cancellable indexer so searches go through a subclass-supplied asynchronous dispatch,
 * refusing a new search while one is running and optionally bracketing each search with
 * interceptor start and end calls. Results or errors reach the caller only through the
 * SearchCallback.
 */
package com.elvavia.clucene.default_ui.index.async;

import com.elvavia.clucene.default_ui.index.CancellableIndexer;
import com.elvavia.clucene.default_ui.index.SearchException;
import com.elvavia.clucene.default_ui.index.SearchResult;

import java.util.List;

public abstract class AsyncIndexer<T extends SearchResult, U extends CancellableIndexer> {

    protected final U m_indexer;

    private SearchInterceptor m_searchInterceptor;

    public AsyncIndexer(final U indexer) {
        m_indexer = indexer;
    }

    public final void setSearchInterceptor(final SearchInterceptor searchInterceptor) {
        m_searchInterceptor = searchInterceptor;
    }

    public final boolean indexExists() {
        return m_indexer.indexExists();
    }

    public final void cancel() {
        m_indexer.cancel();
    }

    public final boolean searchAsync(final String queryStr, final SearchCallback<T> callback) {
        // When the indexer reports a search in progress, nothing is dispatched, no callback will
        // fire, and false is returned.
        if (m_indexer.isSearching() == false) {
            if (m_searchInterceptor == null) {
                _searchAsync(queryStr, callback);
            } else {
                // onSearchStart fires on the caller's thread before dispatch; the wrapping
                // callback calls onSearchEnd before forwarding, so the interceptor sees the end on
                // both success and failure.
                m_searchInterceptor.onSearchStart();
                _searchAsync(queryStr, new SearchCallback<T>() {
                    @Override
                    public void onSearchResults(final List<T> results) {
                        m_searchInterceptor.onSearchEnd();
                        callback.onSearchResults(results);
                    }

                    @Override
                    public void onSearchException(final SearchException ex) {
                        m_searchInterceptor.onSearchEnd();
                        callback.onSearchException(ex);
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    protected abstract void _searchAsync(String queryStr, SearchCallback<T> callback);
}
