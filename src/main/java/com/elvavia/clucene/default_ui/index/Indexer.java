/*
 * Checks for an index, runs text queries returning typed results, and accepts result-limit and
 * scope options.
 */
package com.elvavia.clucene.default_ui.index;

import java.util.List;

public interface Indexer<T extends SearchResult> {
    boolean indexExists();

    List<T> search(String queryStr) throws SearchException;

    void setSearchOptions(int maxResults, String book, String partPrefix, String chapterPrefix);
}
