package com.pspdfkit.document.datastore;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): values kept per document (by its uid) across
 * openings, in the app's shared preferences, with the time each document was last opened.
 */
public final class DocumentDataStore {

    private static final String PREFERENCES = "pspdfkit_document_data";
    private static final String ACCESSED = "accessed:";
    private static DocumentDataStore sInstance;
    private static Context sContext;

    private DocumentDataStore() {
    }

    /** For the renderer: the context whose preferences hold the store. */
    public static synchronized void initialize(@NonNull Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized DocumentDataStore getInstance() {
        if (sInstance == null) {
            sInstance = new DocumentDataStore();
        }
        return sInstance;
    }

    private static SharedPreferences preferences() {
        return sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The document's values; asking for them counts as an access. */
    @NonNull
    public DocumentData getDataForDocument(@NonNull PdfDocument document) {
        preferences().edit().putLong(ACCESSED + document.getUid(), System.currentTimeMillis()).apply();
        return new DocumentData(document.getUid());
    }

    /** Every document with data, in no particular order; empty before any document was opened. */
    @NonNull
    public List<DocumentUid> getDocumentUids() {
        List<DocumentUid> uids = new ArrayList<>();
        if (sContext != null) {
            for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
                if (entry.getKey().startsWith(ACCESSED)) {
                    uids.add(new DocumentUid(entry.getKey().substring(ACCESSED.length()), (Long) entry.getValue()));
                }
            }
        }
        return uids;
    }

    public static final class DocumentUid {
        public final String documentUid;
        public final long lastAccessed;

        DocumentUid(String documentUid, long lastAccessed) {
            this.documentUid = documentUid;
            this.lastAccessed = lastAccessed;
        }
    }

    public static final class DocumentData {
        private final String prefix;

        DocumentData(String uid) {
            prefix = "data:" + uid + "\n";
        }

        public void putInt(@NonNull String key, int value) {
            preferences().edit().putInt(prefix + key, value).apply();
        }

        public int getInt(@NonNull String key, int defaultValue) {
            return preferences().getInt(prefix + key, defaultValue);
        }
    }
}
