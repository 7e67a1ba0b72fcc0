/*
 * An Indexer whose running search can be cancelled and checked for being in progress.
 */
package com.elvavia.clucene.default_ui.index;

public interface CancellableIndexer<T extends SearchResult> extends Indexer<T> {
    void cancel();

    boolean isSearching();

    @Override
    void setSearchOptions(int maxResults, String book, String partPrefix, String chapterPrefix);
}
