/*
 * Reports whether an article's favorite state change succeeded, passing the article either way.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEArticle;

public interface ChangeFavoriteStateCallback {

    void onChangedFavoriteState(LNEArticle article);

    void onChangeFavoriteStateFailure(LNEArticle article, Throwable throwable);
}
