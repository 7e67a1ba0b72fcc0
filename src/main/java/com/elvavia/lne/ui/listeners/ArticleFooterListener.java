/*
 * Article footer callbacks with no arguments: font size down or up, favorite, share.
 */
package com.elvavia.lne.ui.listeners;

public interface ArticleFooterListener
{
    void onDecrementFontSizeClick();

    void onIncrementFontSizeClick();

    void onFavoriteClick();

    void onShareClick();
}
