/*
 * Receives the user after an update, or the throwable when the update fails.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEUser;

public interface UpdateUserCallback {
    void onUpdateUser(LNEUser updatedUser);
    void onUpdateUserFailure(Throwable throwable);
}
