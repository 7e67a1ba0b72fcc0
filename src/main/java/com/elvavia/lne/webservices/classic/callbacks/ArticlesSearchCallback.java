/*
 * Receives one search page (the total match count, the requested segment Point and its articles)
 * or the failure, and also favorite refreshes.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import android.graphics.Point;

import com.elvavia.lne.manager.models.LNEArticle;

import java.util.List;

public interface ArticlesSearchCallback extends FavoriteRefreshCallback {

    void onSearchResult(int totalArticles, Point segmentRequest, List<LNEArticle> articles);

    void onSearchFailure(Throwable throwable);
}
