package com.pspdfkit.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.providers.DataProvider;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): the intent that opens a document, from a
 * (parcelable) data provider or a URI, in a PdfActivity.
 */
public final class PdfActivityIntentBuilder {

    private final Context context;
    private final Intent intent;

    private PdfActivityIntentBuilder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent.setClass(context, PdfActivity.class);
    }

    public static PdfActivityIntentBuilder fromDataProvider(@NonNull Context context, @NonNull DataProvider provider) {
        return new PdfActivityIntentBuilder(context,
                new Intent().putExtra(PdfActivity.EXTRA_DATA_PROVIDER, (Parcelable) provider));
    }

    public static PdfActivityIntentBuilder fromUri(@NonNull Context context, @NonNull Uri uri) {
        return new PdfActivityIntentBuilder(context, new Intent().setData(uri));
    }

    public PdfActivityIntentBuilder activityClass(@NonNull Class<? extends PdfActivity> activityClass) {
        intent.setClass(context, activityClass);
        return this;
    }

    /** The passwords to try on the document, in turn. */
    public PdfActivityIntentBuilder passwords(String... passwords) {
        intent.putExtra(PdfActivity.EXTRA_PASSWORDS, passwords);
        return this;
    }

    public PdfActivityIntentBuilder configuration(@NonNull PdfActivityConfiguration configuration) {
        intent.putExtra(PdfActivity.EXTRA_CONFIGURATION, configuration);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
