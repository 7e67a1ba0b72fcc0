/*
 * Receives one segment of a web category's article list, keyed by category and requested Point.
 * Failures carry both values, so the caller can tell which request failed. It also inherits
 * favorite refreshes.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import android.graphics.Point;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEWebCategory;

import java.util.List;

public interface CategoryArticlesCallback extends FavoriteRefreshCallback {

    void onCategoryArticles(LNEWebCategory category, Point segmentRequest, List<LNEArticle> articles);
    void onCategoryArticlesFailure(LNEWebCategory category, Point segmentRequest, Throwable throwable);
}
