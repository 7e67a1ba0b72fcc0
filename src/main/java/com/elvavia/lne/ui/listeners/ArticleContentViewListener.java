/*
 * Article button callbacks plus ContentListener, with a callback for reading an article
 * externally.
 */
package com.elvavia.lne.ui.listeners;

import com.elvavia.lne.manager.models.LNEArticle;

public interface ArticleContentViewListener extends ArticleButtonsClickListener, ContentListener
{
    void onReadExternalClick(LNEArticle article);
}
