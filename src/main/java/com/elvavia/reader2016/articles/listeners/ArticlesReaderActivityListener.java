/*
 * Declares callbacks for reader events: closing, switching reader at a sync page, seeking to a
 * time, opening articles, definition open, close and save, and bonus clicks.
 */
package com.elvavia.reader2016.articles.listeners;

public interface ArticlesReaderActivityListener {
    void onClose();
    void switchReader(String targetReader, int targetSyncpage);
    void onSeekTime(int timeToSeek);
    void onArticleOpen(String articleId, String articleTitle);
    void onDefinitionOpen(String definition);
    void onDefinitionClose();
    void onSaveDefinitionButtonClick();
    void onBonusClicked(String bonusId);
}
