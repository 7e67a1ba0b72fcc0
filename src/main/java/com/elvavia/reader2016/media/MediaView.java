/*
 * Common contract for media views opened with a source of type T and closed to release it.
 * MiscFileObserver gives the host a ready file Uri or asks it for permissions, and the host
 * answers through PermissionCallback.
 */
package com.elvavia.reader2016.media;

import android.net.Uri;

public interface MediaView<T> {

    void open(T mediaSouce);

    void close();

    void setMiscFileObserver(MiscFileObserver miscFileObserver);

    interface MiscFileObserver {
        void onMiscFileReady(Uri uri);

        void onPermissionsRequired(String rationale, String[] requiredPermissions,
                PermissionCallback permissionCallback);
    }

    interface PermissionCallback{
        void onPermissionsAllowed();
        void onPermissionsDenied();
    }
}
