/*
 * Reports the outcome of adding a comment: the article on success, or the throwable on failure.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEArticle;

public interface AddCommentCallback {

    void onAddComment(LNEArticle article);

    void onAddCommentFailure(Throwable throwable);
}
