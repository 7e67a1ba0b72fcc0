/*
 * Receives the list of last selected press articles or the failure; it also gets favorite
 * refreshes through its parent.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEArticle;

import java.util.List;

public interface PressLast50SelectedCallback extends FavoriteRefreshCallback {

    void onPressLast50Selected(List<LNEArticle> pressLast50Selected);

    void onPressLast50SelectedFailure(Throwable throwable);
}
