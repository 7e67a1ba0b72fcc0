/*
 * A search hit, exposing its chapter title and quoted text.
 */
package com.elvavia.clucene.default_ui.index;

public interface SearchResult {
    CharSequence getChapterTitle();

    CharSequence getQuote();
}
