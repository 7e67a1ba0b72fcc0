/*
 * Declares callbacks for the articles reader closing, articles opening and closing, and bonuses
 * opening or closing from that reader, each given an article id and title.
 */
package com.elvavia.reader2016.articles.listeners;

public interface ArticlesReaderListener {
    void onArticlesReaderClose();
    void onArticleOpen(String articleId, String articleTitle);
    void onArticleClose(String articleId, String articleTitle);
    void onBonusOpenFromArticlesReader(String articleId, String articleTitle);
    void onBonusCloseFromArticlesReader(String articleId, String articleTitle);
}
