/*
 * Callbacks for web content: add a comment with its text, open comments, open a related article,
 * and handle a click on the related-articles error.
 */
package com.elvavia.lne.ui.listeners;

import com.elvavia.lne.manager.models.LNEArticle;

public interface WebContentListener
{
    void onAddCommentClick(String commentText);
    void onCommentsClick();
    void onRelatedArticleClick(LNEArticle article);
    void onRelatedArticlesErrorClick();
}
