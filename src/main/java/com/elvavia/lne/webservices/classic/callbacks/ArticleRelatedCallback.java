/*
 * Delivers the articles related to a given article, or the failure; as a FavoriteRefreshCallback
 * it also receives favorite refreshes.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEArticle;

import java.util.List;

public interface ArticleRelatedCallback extends FavoriteRefreshCallback {

    void onArticleRelated(LNEArticle article, List<LNEArticle> articles);

    void onRelatedArticlesFailure(LNEArticle article, Throwable throwable);
}
