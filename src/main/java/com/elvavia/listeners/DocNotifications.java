/*
 * Callbacks a document sends to its observer: cover download, status change, crediting, download
 * progress, deletion, download errors, low free space and store price.
 */
package com.elvavia.listeners;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMMError;

public interface DocNotifications {
    void coverDownloadedNotification(String paramString);

    void DocNotify(Enum<IMDocState.Status> status);

    void DocWillBeCredited(boolean willBeCredited);

    void DownloadDocProgress(float paramFloat);

    void deleted();

    void downloadError(IMMError.Type type);

    void freeSpaceNotification();

    void notifyStorePrice(final String p0);
}
