/*
 * Receives a login result: whether an existing session was reused, the user, and three article
 * lists. A failure reports whether the login was automatic.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEUser;

import java.util.List;

public interface LoginCallback {
    void onLoginSuccess(boolean wasOldSession, LNEUser user, List<LNEArticle> favoriteArticles,
                        List<LNEArticle> currentEditionArticles, List<LNEArticle> lastEditionArticles);

    void onLoginFailure(boolean autoLogin, Throwable throwable);
}
