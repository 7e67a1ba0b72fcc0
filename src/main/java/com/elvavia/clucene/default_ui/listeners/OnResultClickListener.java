/*
 * Receives a search result when one is clicked.
 */
package com.elvavia.clucene.default_ui.listeners;

import com.elvavia.clucene.default_ui.index.SearchResult;

public interface OnResultClickListener<T extends SearchResult> {
    void onResultClick(T searchResult);
}
