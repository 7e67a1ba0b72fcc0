/*
 * Callbacks for the favorite and share actions on a given article.
 */
package com.elvavia.lne.ui.listeners;

import com.elvavia.lne.manager.models.LNEArticle;

public interface ArticleButtonsClickListener
{
    void onFavoriteClick(LNEArticle article);

    void onShareClick(LNEArticle article);
}
