/*
 * Receives the favorite articles together with the last press edition's articles, or the failure
 * that stopped loading them.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEArticle;

import java.util.List;

public interface FavoriteArticlesCallback {

    void onFavoriteArticles(List<LNEArticle> favoriteArticles, List<LNEArticle> lastPressEditionArticles);

    void onFavoriteArticlesFailure(Throwable throwable);
}
