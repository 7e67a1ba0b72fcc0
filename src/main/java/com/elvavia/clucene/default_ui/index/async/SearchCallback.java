/*
 * Receives the outcome of an asynchronous search: either the result list or the SearchException
 * thrown by the indexer.
 */
package com.elvavia.clucene.default_ui.index.async;

import com.elvavia.clucene.default_ui.index.SearchException;
import com.elvavia.clucene.default_ui.index.SearchResult;

import java.util.List;

public interface SearchCallback<T extends SearchResult> {
    void onSearchResults(List<T> results);

    void onSearchException(SearchException ex);
}
