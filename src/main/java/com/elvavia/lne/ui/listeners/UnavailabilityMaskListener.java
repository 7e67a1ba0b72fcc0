/*
 * Five no-argument callbacks for the actions offered on an unavailability mask: identify, buy,
 * subscribe, unlock.
 */
package com.elvavia.lne.ui.listeners;

public interface UnavailabilityMaskListener
{
    void onIdentifyClick();
    void onBuy10ArticlesClick();
    void onBuyArticleClick();
    void onSubscribeClick();
    void onUnlockArticleClick();
}
