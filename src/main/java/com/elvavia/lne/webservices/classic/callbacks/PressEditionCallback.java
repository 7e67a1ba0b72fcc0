/*
 * Receives the articles of a press edition, or the throwable when fetching them fails.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEArticle;

import java.util.List;

public interface PressEditionCallback {

    void onPressEdition(List<LNEArticle> pressArticles);

    void onPressEditionFailure(Throwable throwable);
}
