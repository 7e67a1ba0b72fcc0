/*
 * Receives the newly registered user, or the throwable when registration fails.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEUser;

public interface RegisterCallback {
    void onRegisterSuccess(LNEUser newUser);
    void onRegisterFailure(Throwable throwable);
}
