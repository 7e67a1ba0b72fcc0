/*
 * Signals that a press selection upload finished or failed; it also gets favorite refreshes.
 */
package com.elvavia.lne.webservices.classic.callbacks;

public interface PressSelectionCallback extends FavoriteRefreshCallback {

    void onPressSelectionUploaded();

    void onPressSelectionFailure(Throwable throwable);
}
