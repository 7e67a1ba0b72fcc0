package com.pspdfkit.ui;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.datastore.DocumentDataStore;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): an activity that shows a PDF document
 * from a data provider or a URI (see PdfActivityIntentBuilder). It runs in the app's layout
 * pspdf__pdf_activity, which holds the document view (pspdf__document_view) and the toolbar
 * (pspdf__toolbar_main in pspdf__toolbar_coordinator); it opens the document on the page last
 * viewed, then calls onDocumentLoaded, onPageChanged on each change of page and onPageClick on
 * each tap of a page.
 */
public class PdfActivity extends AppCompatActivity {

    static final String EXTRA_DATA_PROVIDER = "PdfActivity.DATA_PROVIDER";
    static final String EXTRA_PASSWORDS = "PdfActivity.PASSWORDS";
    static final String EXTRA_CONFIGURATION = "PdfActivity.CONFIGURATION";
    private static final String LAST_VIEWED_PAGE = "PSPDFKit.lastViewedPage";

    private PdfFragment pdfFragment;
    /** Opened, to be shown once the options menu is ready. */
    @Nullable private PdfDocument loadedDocument;
    private boolean userInterfaceVisible = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocumentDataStore.initialize(this);
        setContentView(R.layout.pspdf__pdf_activity);
        Toolbar toolbar = findViewById(R.id.pspdf__toolbar_main);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        PdfActivityConfiguration configuration =
                (PdfActivityConfiguration) getIntent().getSerializableExtra(EXTRA_CONFIGURATION);
        if (configuration != null && configuration.getTitle() != null) {
            setTitle(configuration.getTitle());
        }
        pdfFragment = new PdfFragment(this, (DocumentView) findViewById(R.id.pspdf__document_view));
        // The whole document is read and opened right here, on the main thread, before the
        // activity is first drawn; PSPDFKit opens documents without blocking the main thread.
        loadedDocument = openDocument();
    }

    @Nullable
    private PdfDocument openDocument() {
        Parcelable parcelable = getIntent().getParcelableExtra(EXTRA_DATA_PROVIDER);
        String[] passwords = getIntent().getStringArrayExtra(EXTRA_PASSWORDS);
        DataProvider provider = null;
        try {
            byte[] data;
            String uid;
            if (parcelable != null) {
                provider = copyThroughParcel(parcelable);
                data = provider.read(0, provider.getSize());
                uid = provider.getUid();
            } else {
                Uri uri = getIntent().getData();
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    data = in.readAllBytes();
                }
                uid = uri.getPath();
            }
            IOException failure = null;
            for (String password : passwords != null ? passwords : new String[] {null}) {
                try {
                    return new InternalDocument(data, password, uid, new DocumentSource(provider));
                } catch (IOException e) {
                    failure = e;
                }
            }
            throw failure;
        } catch (IOException | RuntimeException e) {
            Log.e(getClass().getName(), "Could not open the document", e);
            return null;
        }
    }

    /**
     * On a device the intent's extras reach the activity through a Parcel, so the activity gets
     * its own copy of the provider, made by the provider's CREATOR; the same is done here.
     */
    private DataProvider copyThroughParcel(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(parcelable, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    private void showDocument(PdfDocument document) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        int page = DocumentDataStore.getInstance().getDataForDocument(document).getInt(LAST_VIEWED_PAGE, 0);
        if (page < 0 || page >= document.getPageCount()) {
            page = 0;
        }
        pdfFragment.setDocument(document, page);
        onDocumentLoaded(document);
        if (pdfFragment.getPageIndex() == page) {
            onPageChanged(document, page);
        }
    }

    @Nullable
    public PdfDocument getDocument() {
        return pdfFragment.getDocument();
    }

    public PdfFragment getPdfFragment() {
        return pdfFragment;
    }

    public int getPageIndex() {
        return pdfFragment.getPageIndex();
    }

    public void setPageIndex(int pageIndex) {
        pdfFragment.setPageIndex(pageIndex);
    }

    /** Shows the document again with the new configuration. */
    public void setConfiguration(@NonNull PdfActivityConfiguration configuration) {
        getIntent().putExtra(EXTRA_CONFIGURATION, configuration);
        recreate();
    }

    public void onDocumentLoaded(@NonNull PdfDocument document) {
    }

    public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
    }

    /**
     * A tap on a page, at pagePosition in PDF points, on clickedAnnotation if any. A tap beside
     * any annotation shows or hides the user interface; returns whether the click was handled.
     */
    public boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event,
                               @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        if (clickedAnnotation == null) {
            toggleUserInterface();
            return true;
        }
        return false;
    }

    public void toggleUserInterface() {
        userInterfaceVisible = !userInterfaceVisible;
        ToolbarCoordinatorLayout coordinator = findViewById(R.id.pspdf__toolbar_coordinator);
        if (coordinator != null) {
            coordinator.toggleMainToolbarVisibility(userInterfaceVisible, 250, 0);
        }
    }

    public void hideUserInterface() {
        if (userInterfaceVisible) {
            toggleUserInterface();
        }
    }

    /**
     * The menu is built anew each time: subclasses add their items after this. The document
     * opened is shown once the menu is first ready, so that its callbacks find the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (loadedDocument != null) {
            final PdfDocument document = loadedDocument;
            loadedDocument = null;
            getWindow().getDecorView().post(() -> showDocument(document));
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
