/*
 * Shared parent of several callbacks, notified with updated favorites and the matching article
 * list.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEArticle;

import java.util.List;

public interface FavoriteRefreshCallback {

    void onFavoriteRefresh(List<LNEArticle> favoriteArticles, List<LNEArticle> articles);
}
