package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): the source that a document's
 * bytes are read from, block by block.
 */
public interface DataProvider {

    /** The bytes of the document from offset on, at most count of them. */
    @NonNull
    byte[] read(long offset, long count);

    long getSize();

    /** Identifies the document (its last viewed page and other data are kept under it). */
    @NonNull
    String getUid();

    @Nullable
    String getTitle();

    /** Called once the document is closed. */
    void release();
}
