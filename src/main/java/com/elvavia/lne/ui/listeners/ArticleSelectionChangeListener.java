/*
 * Single no-argument callback fired when the selected article changes.
 */
package com.elvavia.lne.ui.listeners;

public interface ArticleSelectionChangeListener
{
    void onArticleSelectionChanged();
}
