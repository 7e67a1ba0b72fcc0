/*
 * Adds a callback for a click on an article's content to the favorite and share callbacks.
 */
package com.elvavia.lne.ui.listeners;

import com.elvavia.lne.manager.models.LNEArticle;

public interface ArticleClickListener extends ArticleButtonsClickListener
{
    void onContentClick(LNEArticle article);
}
