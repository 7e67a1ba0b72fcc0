/*
 * Hook told when an asynchronous search starts and when it ends.
 */
package com.elvavia.clucene.default_ui.index.async;

public interface SearchInterceptor {
    void onSearchStart();

    void onSearchEnd();
}
