/*
 * Keeps one shared controller that opens a DLY archive or a PDF, either in the PDFKit reader or in
 * the web reader, and routes events between those two activities, the bonus reader and the static
 * listeners the host app registers. init creates or reuses the instance and launches the first
 * reader; the readers then call back through their listener interfaces as they are created,
 * started, paused and destroyed. Switching between readers sets mSwitchActivity so that the
 * destroy callback of the reader being left does not end the session, and page positions travel
 * through mLastPdfReaderPage1Based and mLastArticlePage0Based. When a reader finishes without a
 * switch, close drops the provider, the activities and the static state.
 */
package com.elvavia.reader2016;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.elvavia.adeliverycore.exceptions.OpenDlyArchiveException;
import com.elvavia.reader2016.articles.listeners.ArticlesReaderActivityListener;
import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusType;
import com.elvavia.reader2016.events.MainEventsListener;
import com.elvavia.reader2016.events.MenuEventsListener;
import com.elvavia.reader2016.events.ReaderCycleLifeListener;
import com.elvavia.reader2016.events.SecondaryEventsListener;
import com.elvavia.reader2016.menu.BookMark;
import com.elvavia.reader2016.providers.DLYProvider;
import com.elvavia.reader2016.utils.BonusHandlerInterface;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.datastore.DocumentDataStore;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Controlleur du reader PDFKit faisant le lien entre celui-ci et l'API de gestion des archives DLY
 */
class ReaderController implements ReaderActivityListener, WebReaderActivity.WebReaderActivityListener, BonusReaderActivity.BonusReaderActivityListener, MenuEventsListener {
    private static final String TAG = ReaderController.class.getSimpleName();

    /**
     * Noms des extra pour passer une information au Reader.
     */
    public enum Extra {
        ISPDF, // True si le document est un pdf
        ARTICLE_ID, // ID de l'article où aller
        ENTITY_ID, // Utilister pour naviguer dans le CarouselGrill
        DASHBOARD_NUMBER, // Utilister pour naviguer dans le WebReader
        PAGE, // Page depuis laquelle on veut lire
        ENABLED_SEARCH, // Activer la recherche
        TITLE, // Titre custom de la barre de titre
        ANIMATION, // A utiliser pour annuler la transition
    }

    /**
     * Web reader currently attached, set when it is created and cleared when it switches back to
     * the PDF reader or on close.
     */
    private WebReaderActivity mWebActivity;
    /**
     * Archive access shared by both readers and by BonusReaderActivity; replaced from the PDF
     * document's data provider on each switch out of the PDF reader.
     */
    DLYProvider mProvider;
    private PdfActivity mActivity;
    /**
     * Intent of the activity that launched the reader, restarted when the reader finishes without
     * a switch; null when the params did not ask for it.
     */
    private Intent mPreviousActivityIntent;

    /**
     * Single live controller; the listeners below are static so the host can register them
     * independently of init, and close(true) clears them all.
     */
    private static ReaderController mSInstance;
    private static MainEventsListener mSMainEventsListener;
    private static SecondaryEventsListener mSSecondaryEventsListener;
    private static ReaderCycleLifeListener mSReaderCycleLifeListener;
    private static MenuEventsListener mSMenuEventsListener;
    /**
     * Copied into every bundle as the ANIMATION extra; turned off the first time the web reader
     * switches back to the PDF reader.
     */
    private boolean mWithAnimation = true;
    /**
     * 0-based PDF page to jump to when the PDF reader next starts, or -1 when no jump is pending.
     */
    private int mLastArticlePage0Based = -1;
    /**
     * 1-based page the PDF reader showed when it last switched to the web reader; used as the
     * fallback destination and to find the next page's dashboard.
     */
    private int mLastPdfReaderPage1Based;
    /**
     * True while one reader is being left for the other, so its destroy callback neither restarts
     * the previous activity nor closes; each destroy callback resets it.
     */
    private boolean mSwitchActivity;

    private ReaderController() {}

    /**
     * Permet d'initialiser (si besoin) la creation du reader.
     *
     * @param caller l'activite appelante
     * @param uriArchive l'uri du document a ouvrir
     * @param params les parametre du reader
     * @return true si le lecteur vient d'etre creer et false s'il existait deja
     */
    public static boolean init(Activity caller, Uri uriArchive, Reader2016Factory.ReaderParams params) {
        // Both branches launch immediately; the only difference is the returned flag, so a second
        // call keeps the existing instance with its fields such as mWithAnimation and the page
        // markers.
        boolean newInstance;

        if (null == mSInstance) {
            mSInstance = new ReaderController();
            mSInstance.launch(caller, params, uriArchive);
            newInstance = true;
        } else {
            mSInstance.launch(caller, params, uriArchive);
            newInstance = false;
        }

        ReaderActivity.setReaderActivityListener(mSInstance);

        return newInstance;
    }

    /**
     * Transmet le clic sur le sommaire au listener de menu.
     */
    @Override
    public void clickSummary(Activity caller) {
        if (mSMenuEventsListener != null) mSMenuEventsListener.clickSummary(caller);
    }

    /**
     * Menu clicks are forwarded unchanged and silently dropped when no menu listener is set.
     */
    @Override
    public void clickBookmarkGotoPage(Activity activity, int pageNumberToGoTo) {
        if (mSMenuEventsListener != null) mSMenuEventsListener.clickBookmarkGotoPage(activity, pageNumberToGoTo);
    }

    @Override
    public void clickHelp(Activity activity) {
        if (mSMenuEventsListener != null) mSMenuEventsListener.clickHelp(activity);
    }

    /**
     * Permet d'ouvrir le reader
     *
     * @param caller l'activite lanceante
     * @param params les parametres du reader
     * @param iRUri le lien vers l'archive
     */
    private void launch(Activity caller, Reader2016Factory.ReaderParams params, Uri iRUri) {
        // Both listeners are registered before anything starts, because the started activity
        // reports its creation through these static hooks.
        Intent intent;

        ReaderActivity.setReaderActivityListener(this);
        WebReaderActivity.setWebReaderActivityListener(this);

        // Web-first path: the DLY provider is built and initialised here, and PAGE carries the
        // requested start page.
        if (params.openOnWebReader) {
            mProvider = new DLYProvider(iRUri, caller, params.allowGrid, params.providerAuthority);
            mProvider.init();
            intent = new Intent(caller, WebReaderActivity.class);
            intent.addFlags(params.flags);
            Bundle extras = getBundle(intent, iRUri);
            extras.putInt(Extra.PAGE.name(), params.openPage);
            intent.putExtras(extras);
        } else {
            // PDF-reader path: bookmarks are keyed by the archive's encoded path, and the PDFKit
            // configuration follows the caller's current orientation.
            BookMark.setDocID(iRUri.getEncodedPath());

            Configuration configuration = caller.getResources().getConfiguration();
            PdfActivityConfiguration config = ReaderActivity.prepareConfiguration(configuration.orientation, caller, params.title);

            // A DLY archive is served through the provider with its password; if the password
            // cannot be read, the error is logged, the provider is released and nothing is
            // started, leaving mPreviousActivityIntent as it was.
            if (!docIsPdf(iRUri)) {
                mProvider = new DLYProvider(iRUri, caller, params.allowGrid, params.providerAuthority);
                String pass = null;
                try {
                    pass = mProvider.getPassword();
                } catch (OpenDlyArchiveException e) {
                    ReaderExceptionLogger.logExceptions(getClass().getName(), e.getMessage(), e, ReaderExceptionLogger.LOG.ERROR);
                    mProvider.release();
                    return;
                }

                intent = PdfActivityIntentBuilder.fromDataProvider(caller, mProvider)
                        .activityClass(ReaderActivity.class)
                        .passwords(pass)
                        .configuration(config)
                        .build();
            } else {
                // A plain PDF file is opened directly from its URI, with no provider.
                intent = PdfActivityIntentBuilder.fromUri(caller, iRUri)
                        .activityClass(ReaderActivity.class)
                        .configuration(config)
                        .build();
            }
        }

        // Every started path ends with the title and search flag, plus the ISPDF and ANIMATION
        // extras from getBundle.
        Bundle extras = getBundle(intent, iRUri);
        extras.putString(Extra.TITLE.name(), params.title);
        extras.putBoolean(Extra.ENABLED_SEARCH.name(), params.enabledSearch);

        intent.putExtras(extras);
        caller.startActivity(intent);
        caller.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Keeping the caller's own intent lets the destroy callbacks bring that screen back when
        // the reader is left.
        if (params.restartPreviousActivityOnFinish) mPreviousActivityIntent = caller.getIntent();
        else mPreviousActivityIntent = null;
    }

    /**
     * Case-insensitive check of the encoded path suffix, where a null URI counts as not PDF; for
     * example '/docs/Issue.PDF' gives true.
     */
    private boolean docIsPdf(Uri iruri) {
        return iruri != null && iruri.getEncodedPath().toLowerCase(Locale.getDefault()).endsWith(".pdf");
    }

    /**
     * Utilise pour transmettre des informations supplementaires a une Intent
     * @param intent l'intent dont on veut completer les extras
     * @param iRUri le lien du document que l'on veut ouvrir
     * @return le bundle des extras
     */
    private Bundle getBundle(Intent intent, Uri iRUri) {
        // Starts from the intent's existing extras when there are any, so values already on the
        // intent are kept; a null URI gives ISPDF false.
        Bundle extras = intent.getExtras();
        if (extras == null) extras = new Bundle();
        extras.putBoolean(Extra.ISPDF.name(), docIsPdf(iRUri));
        extras.putBoolean(Extra.ANIMATION.name(), mWithAnimation);

        return extras;
    }

    @Override
    public void onReaderActivityCreated(PdfActivity activity) {
        // Kept for onReaderPageOpen and for the bonus failure toast.
        mActivity = activity;
    }

    /**
     * @return la liste des dernieres revues lus
     */
    public static List<String> getLastDocReadPath(@NonNull String docFolderName) {
        // Reads every document known to PDFKit's data store, orders them by most recent access
        // first, and keeps only uids containing '/Docs/<docFolderName>/'. For folder 'mag', a uid
        // ending in '/Docs/mag/a.pdf' is kept and one under '/Docs/other/' is not; an empty store
        // gives an empty list.
        List<DocumentDataStore.DocumentUid> uids = DocumentDataStore.getInstance().getDocumentUids();

        // order by last opening document
        Collections.sort(uids, new Comparator<DocumentDataStore.DocumentUid>() {
            @Override
            public int compare(DocumentDataStore.DocumentUid t1, DocumentDataStore.DocumentUid t2) {
                // Descending by lastAccessed, with equal times reported as equal.
                return t1.lastAccessed == t2.lastAccessed ? 0 :
                        t1.lastAccessed > t2.lastAccessed ? -1 : 1;
            }
        });

        List<String> lastopen = new ArrayList<>();
        for (DocumentDataStore.DocumentUid du : uids) {
            if (du.documentUid.contains("/Docs/"+ docFolderName +"/")) {
                lastopen.add(du.documentUid);
            }
        }

        return lastopen;
    }

    /**
     * Permet d'afficher une alerte d'erreur lors d'une erreur d'ouverture du reader
     * @param activity l'activite sur laquelle afficher l'alerte
     */
    private void readerException(final Activity activity) {
        // Does nothing for a null activity; the OK button cancels the dialog and cancelling
        // finishes the activity, so dismissing the error either way closes the failed reader.
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.title_error));
            builder.setMessage(activity.getString(R.string.opening_file_error));
            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onReaderActivityDestroyed(PdfActivity activity) {
        // Only a real finish outside a switch ends the session: the caller screen is restarted if
        // one was saved, then close(true) clears the static state.
        if (activity.isFinishing() && !mSwitchActivity) {
            if (null != mPreviousActivityIntent) {
                mPreviousActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(mPreviousActivityIntent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            close(true);
        }
        // Reset in every case, so a later destroy is judged on its own.
        mSwitchActivity = false;
    }

    @Override
    public void onReaderActivityStart(PdfActivity activity) {
        if (mSReaderCycleLifeListener != null)
            mSReaderCycleLifeListener.onStart(activity);

        // Applies a pending jump requested by the web reader, skipped when it targets the page the
        // PDF reader already showed. For example, after leaving page 3, a return to page 5 jumps
        // to index 4, while a return to page 3 does not jump and leaves the marker as it is.
        if (mLastArticlePage0Based != -1 && mLastArticlePage0Based + 1 != mLastPdfReaderPage1Based) {
            setLastPDFpage(activity, mLastArticlePage0Based);
        }
    }

    /**
     * Clears the pending-jump marker after moving, so the next start keeps the user's position.
     */
    private void setLastPDFpage(PdfActivity mActivity, @IntRange(from = 0) int lastPdfPage) {
        mActivity.setPageIndex(lastPdfPage);
        mLastArticlePage0Based = -1;
    }

    @Override
    public void onReaderActivityPause(PdfActivity activity) {
        if (mSReaderCycleLifeListener != null)
            mSReaderCycleLifeListener.onPause(activity);
    }

    @Override
    public void onReaderActivitySwitchToEnrichment(PdfActivity activity, String[] zoneIDs) {
        // Takes the provider from the document actually loaded, then checks the first zone id: a
        // known bonus opens the bonus flow, and anything else goes to the web reader with all ids.
        setProviderFromActivity(activity);
        String id = zoneIDs[0];
        Bonus bonus = mProvider.getBonusById(id);

        if (bonus != null) {
            startBonusReader(activity, bonus);
        } else {
            startWebReader(activity, zoneIDs);
        }
    }

    /**
     * Permet d'afficher un bonus
     *
     * @param activity l'activity sur laquelle on revient au final
     * @param once le bonus a afficher
     */
    private void startBonusReader(Activity activity, Bonus once) {
        // The activity must implement BonusHandlerInterface or the cast fails, and with no handler
        // nothing is shown. Any current bonus is cleared first; links go to an external browser,
        // audio and misc files are shown in place by the handler with the provider, and other
        // types open BonusReaderActivity, which gets mProvider from onBonusReaderActivityCreated.
        BonusHandler handler = ((BonusHandlerInterface) activity).getBonusHandler();

        if (handler != null) {
            handler.clearBonus();

            if (once.type == BonusType.EXTERNAL_LINK) {
                openExternalBrowser(activity, once.src);
            } else if (once.type == BonusType.AUDIO || once.type == BonusType.MISC_FILE) {
                handler.showBonus(once, mProvider);
            } else {
                BonusReaderActivity.setBonusReaderActivityListener(this);

                Intent intent = new Intent(activity, BonusReaderActivity.class);
                Bundle extras = getBundle(intent, null);
                extras.putParcelable(BonusReaderActivity.BONUS_EXTRA, once);
                intent.putExtras(extras);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Permet d'ouvrir l'uri dans un navigateur externe.
     * Si aucun navigateur n'est disponible, un toast est affiche.
     *
     * @param context le context pour ouvrir la fenetre de chooser
     * @param uri l'uri du bonus
     */
    public static void openExternalBrowser(Context context, String uri) {
        // The resolve check runs on the plain VIEW intent, so the chooser is shown only when some
        // app can handle the URI; otherwise a short toast replaces it.
        String chooserTitle = context.getString(R.string.chooseYourBrowser);
        Uri pickerUri = Uri.parse(uri);
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, pickerUri);
        Intent picker = Intent.createChooser(openUrlIntent, chooserTitle);
        if (openUrlIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(picker);
        } else {
            Toast.makeText(context, R.string.noBrowserAvailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Permet d'ouvrir l'application tierces pour le type d'URI.
     *
     * @param context le context pour ouvrir la fenetre de chooser
     * @param uri l'uri du bonus
     */
    public static void showAppPicker(Context context, Uri uri) {
        // The chooser title uses the last path segment with its leading slash, so '/a/song.mp3'
        // gives '/song.mp3'; the MIME type comes from the extension, here 'mp3'.
        String path = uri.getPath();
        String filename = path.substring(path.lastIndexOf('/'));
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.openWith, filename)));
    }

    /**
     * Permet de switcher avec le reader web
     *
     * @param activity la pdf activity depuis laquelle on ouvre le reader web
     * @param zoneIDs ID du dashboard ET du texte s'il sagit d'un carousel,
     *                ou ID de la zone si c'est un simple article
     */
    private void startWebReader(PdfActivity activity, String[] zoneIDs) {
        // Marks a switch so that leaving the PDF reader does not end the session.
        mSwitchActivity = true;
        WebReaderActivity.setWebReaderActivityListener(this);

        Intent intent = new Intent(activity, WebReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Starts from the PDF reader's own intent extras, so settings such as title and search
        // carry into the web reader.
        Bundle extras = getBundle(activity.getIntent(), null);

        // A non-empty first id is turned into an article id by the provider.
        if (zoneIDs[0] != null && !"".equals(zoneIDs[0])) {
            String articleID = mProvider.getArticleIdFromZoneId(zoneIDs[0]);
            extras.putString(Extra.ARTICLE_ID.name(), articleID);
        }

        // Three ids mean a carousel: the second is the dashboard number and the third the entity
        // to show.
        if ((zoneIDs[0] != null) && (zoneIDs.length == 3)) {
            extras.putString(Extra.DASHBOARD_NUMBER.name(), zoneIDs[1]);
            extras.putString(Extra.ENTITY_ID.name(), zoneIDs[2]);
        }

        // PDFKit's index is 0-based; storing it 1-based matches the provider page lookups and the
        // fallback used in switchReader.
        mLastPdfReaderPage1Based = activity.getPdfFragment().getPageIndex() + 1;

        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * @param dashboardID l'id du dashboard
     * @param fromPage true pour chercher le dashboard de la page suivante si l'id est vide
     * @return "0" si l'id du dashboard est invalide
     */
    protected String getDashBoard(String dashboardID, boolean fromPage) {
        // With fromPage set and no id, falls back to the dashboard of the page after
        // mLastPdfReaderPage1Based, so page 4 looks up page 5; if the result is still null or
        // empty, "0" is returned.
        String dashboard = dashboardID;

        if (fromPage && (dashboard == null || "".equals(dashboard))) {
            dashboard = mProvider.getDashBoardIdForPage(mLastPdfReaderPage1Based + 1);
        }

        if (dashboard == null || dashboard.isEmpty()) {
            // pas de dashboard : on utilise "0"
            dashboard = "0";
        }

        return dashboard;
    }

    /**
     * @return l'id de l'article a ouvrir
     */
    protected String getArticleId(String[] ids) {
        // In a two-id array, an empty left id is replaced by the right one. Because && binds
        // tighter than ||, a null id always falls back to the provider's first article, while an
        // empty id does so only when the provider has no default grid theme; with a default grid
        // theme, an empty id is returned unchanged.
        String articleID = ids[0];

        // en paysage, si l'id de la page gauche est vide on prend celui de la page droite
        if ((ids.length == 2) && (ids[0] == null || ids[0].isEmpty())) {
            articleID = ids[1];
        }

        if (articleID == null || articleID.isEmpty() && !mProvider.hasDefaultGridTheme()) {
            articleID = mProvider.getIdOfFirstArticle();
        }

        return articleID;
    }

    @Override
    public void onReaderActivitySwitchToWebReaderAtPage(PdfActivity activity, int index0BasedPage) {
        // Resolves the web target from the page being left: layout archives send a dashboard
        // number and others send an article id, both looked up from the 1-based page.
        setProviderFromActivity(activity);
        mSwitchActivity = true;
        WebReaderActivity.setWebReaderActivityListener(this);

        Intent intent = new Intent(activity, WebReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // on ajoute 1 au last index0BasedPage, car on en a besoin en 1-based
        mLastPdfReaderPage1Based = index0BasedPage + 1;

        Bundle extras = getBundle(activity.getIntent(), null);

        // In landscape two pages are visible, so the following page serves as a second source.
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // The landscape flag is passed as fromPage, so only in landscape does an empty dashboard
        // fall back to the right-hand page.
        if (mProvider.articleIsLayout()) {
            String dash = mProvider.getDashBoardIdForPage(mLastPdfReaderPage1Based);
            dash = getDashBoard(dash, landscape);
            extras.putString(Extra.DASHBOARD_NUMBER.name(), dash);

        } else {
            // Example in landscape leaving index 6: page 7's article id is used, or page 8's if
            // page 7 has none.
            String[] ids = new String[landscape ? 2 : 1];

            // s'assurer de ne jamais envoyer vide si possible
            ids[0] = mProvider.getArticleIdForPage(mLastPdfReaderPage1Based);

            if (landscape) {
                ids[1] = mProvider.getArticleIdForPage(mLastPdfReaderPage1Based + 1);
            }

            String articleID = getArticleId(ids);

            extras.putString(Extra.ARTICLE_ID.name(), articleID);
        }

        intent.putExtras(extras);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onReaderActivitySwitchToUrl(PdfActivity activity, String url) {

        String completed = completeUrl(url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(completed));
        activity.startActivity(i);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private String completeUrl(String uri) {
        String result = uri;

        if (uri.startsWith("www")) {
            result = "http://" + uri;
        }

        return result;
    }

    @Override
    public void onReaderPageOpen(int[] pagesIndex) {
        // Page changes are reported against the PDF activity recorded at creation.
        if (null != mSMainEventsListener)
            mSMainEventsListener.onPagesOpen(mActivity, pagesIndex);
    }

    @Override
    public void onWebReaderActivityCreated(WebReaderActivity activity) {
        // Gives the new web reader a fresh article listener and, when one exists, the shared
        // provider; any exception is logged and shown as an error dialog that finishes the web
        // reader.
        try {
            mWebActivity = activity;
            mWebActivity.setArticleListener(getArticlesReaderActivityListener());

            if (mProvider != null) {
                mWebActivity.setProvider(mProvider);
            }

        } catch (Exception e) {
            ReaderExceptionLogger.logExceptions(getClass().getName(), "ReaderException", e, ReaderExceptionLogger.LOG.ERROR);
            readerException(mWebActivity);
        }
    }

    @Override
    public void onWebReaderActivityDestroyed(WebReaderActivity activity) {
        // The listener is cleared only on a real finish. Without a switch, the caller screen is
        // restarted if one was saved and the session is closed; during a switch both steps are
        // skipped.
        if (activity.isFinishing()) {
            WebReaderActivity.setWebReaderActivityListener(null);

            if (null != mPreviousActivityIntent && !mSwitchActivity) {
                mPreviousActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(mPreviousActivityIntent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            if (!mSwitchActivity) {
                close(true);
            }
        }

        mSwitchActivity = false;
    }

    @Override
    public void onWebReaderActivityPause(WebReaderActivity activity) {
        if (mSReaderCycleLifeListener != null)
            mSReaderCycleLifeListener.onPause(activity);
    }

    @Override
    public void onWebReaderActivityStart(WebReaderActivity activity) {
        if (mSReaderCycleLifeListener != null)
            mSReaderCycleLifeListener.onStart(activity);
    }

    @Override
    public void onWebReaderActivitySwitchToReader(WebReaderActivity webReaderActivity, int index0BasedPage) {
        // Finishing the web reader brings back the PDF reader, which jumps in
        // onReaderActivityStart. The page passed in by switchReader is 1-based, so subtracting one
        // stores the 0-based index: 5 becomes 4. ANIMATION is also turned off for later bundles.
        mSwitchActivity = true;
        mWithAnimation = false;
        mLastArticlePage0Based = index0BasedPage -1;
        webReaderActivity.finish();
        mWebActivity = null;
    }

    private ArticlesReaderActivityListener getArticlesReaderActivityListener() {
        return new ArticlesReaderActivityListener() {
            @Override
            public void onArticleOpen(String articleID, String dashboard) {
                // Reports the article with the PDF page the provider maps it to, and the dashboard
                // as given.
                int pageToOpen = mProvider.getPageForArticleId(articleID);

                if (mSMainEventsListener != null)
                    mSMainEventsListener.onArticleOpen(mWebActivity, pageToOpen, dashboard);
            }

            @Override
            public void onDefinitionOpen(String html) {
                if (mSSecondaryEventsListener != null)
                    mSSecondaryEventsListener.onDefinitionOpen(html);
            }

            @Override
            public void onDefinitionClose() {
                Log.w(TAG, "onDefinitionClose TODO ?");
            }

            @Override
            public void onSaveDefinitionButtonClick() {
                if (mSSecondaryEventsListener != null)
                    mSSecondaryEventsListener.saveDefinition();
            }

            @Override
            public void onBonusClicked(final String id) {
                // Ignored once the web reader is finishing, or when there is no provider.
                if (mWebActivity != null && !mWebActivity.isFinishing()) {
                    if (mProvider != null) {
                        Bonus bonus = mProvider.getBonusById(id);
                        startBonusReader(mWebActivity, bonus);
                    }
                }
            }

            @Override
            public void onSeekTime(int seconde) {
                Log.w(TAG, "onSeekTime TODO");
            }

            @Override
            public void onClose() {
                mWebActivity.finish();
            }

            /**
             * Action intervenant au switch entre le pdf reader et le webreader.
             *
             * @param articleId     l'article sur lequel doit se passer la transition
             * @param DashboardPage le num page (1 based) dans le dashboard sur lequel doit se passer la transition
             */
            @Override
            public void switchReader(String articleId, int DashboardPage) {
                // Detaches this listener from the web reader before it closes.
                if (null != mWebActivity)
                    mWebActivity.setArticleListener(null);

                // A positive dashboard page wins; zero or a negative value returns to the page the
                // PDF reader was left on, so 0 with a last page of 3 gives 3.
                int pdfReaderDestinationPage1Based = (DashboardPage > 0) ? DashboardPage : mLastPdfReaderPage1Based;

                onWebReaderActivitySwitchToReader(mWebActivity, pdfReaderDestinationPage1Based);
            }
        };
    }

    @Override
    public void onBonusReaderActivityResourceOpenFailed() {
        // The failure toast goes through the PDF reader's bonus handler, which requires that
        // activity to implement BonusHandlerInterface; nothing happens without a recorded PDF
        // activity or a handler.
        if (mActivity != null) {
            BonusHandler handler = ((BonusHandlerInterface) mActivity).getBonusHandler();

            if (handler != null) {
                handler.toastFailedOpeningBonus();
            }
        }
    }

    @Override
    public void onBonusReaderActivityDestroyed(BonusReaderActivity readerActivity) {
    }

    /**
     * Hands the shared provider to the bonus reader; it is null after close.
     */
    @Override
    public DLYProvider onBonusReaderActivityCreated(BonusReaderActivity activity) {
        return mProvider;
    }

    /**
     * Drops all references and notifies the main listener before the static state is cleared,
     * since the notification needs mSMainEventsListener still set; both calls above pass true.
     */
    private void close(boolean staticInstance) {
        mActivity = null;
        mWebActivity = null;
        mProvider = null;
        mPreviousActivityIntent = null;

        if (mSMainEventsListener != null)
            mSMainEventsListener.onReaderClose();

        closeStaticInstance(staticInstance);
    }

    /**
     * The instance reference is always cleared, so the next init builds a new controller; the
     * listeners are cleared only when staticInstance is true.
     */
    private static void closeStaticInstance(boolean staticInstance) {
        mSInstance = null;

        if (staticInstance) {
            mSMainEventsListener = null;
            mSSecondaryEventsListener = null;
            mSReaderCycleLifeListener = null;
            mSMenuEventsListener = null;
        }
    }

    /**
     * Replaces mProvider with the loaded document's data provider, and the cast requires that
     * provider to be a DLYProvider; with no activity, document or source, mProvider is left as it
     * was.
     */
    protected void setProviderFromActivity(PdfActivity activity) {
        if (activity != null) {
            if (activity.getDocument() != null) {
                if (activity.getDocument().getDocumentSource() != null) {
                    mProvider = (DLYProvider) activity.getDocument().getDocumentSource().getDataProvider();
                }
            }
        }
    }

    /**
     * Static listeners may be set before or after init and stay in place until close(true).
     */
    public static void setMainEventsListener(MainEventsListener mainEventsListener) {
        mSMainEventsListener = mainEventsListener;
    }

    public static void setMenuEventsListener(MenuEventsListener menuEventsListener) {
        mSMenuEventsListener = menuEventsListener;
    }

    public static void setSecondaryEventsListener(SecondaryEventsListener mainEventsListener) {
        mSSecondaryEventsListener = mainEventsListener;
    }

    public static void setReaderCycleLifeListener(ReaderCycleLifeListener listener) {
        mSReaderCycleLifeListener = listener;
    }
}
