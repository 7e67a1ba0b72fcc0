/*
 * Delivers one segment of an article's comments, tagged with the Point passed as the segment
 * request, or the failure for that article.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import android.graphics.Point;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEComment;

import java.util.List;

public interface ArticleCommentsCallback {

    void onArticleComments(LNEArticle article, Point segmentRequest, List<LNEComment> comments);

    void onArticleCommentsFailure(LNEArticle article, Throwable throwable);
}
