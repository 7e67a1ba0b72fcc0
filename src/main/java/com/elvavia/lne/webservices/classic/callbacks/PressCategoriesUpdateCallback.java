/*
 * Signals that the press categories were updated, or why the update failed.
 */
package com.elvavia.lne.webservices.classic.callbacks;

public interface PressCategoriesUpdateCallback {

    void onPressCategoriesUpdated();

    void onPressCategoriesUpdateFailure(Throwable throwable);
}
