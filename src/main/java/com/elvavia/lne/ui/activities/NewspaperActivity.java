/*
 * Runs the newspaper kiosk screen: it gets a catalog of issues, filters it into a horizontal list,
 * and shows one selected issue with its cover, title, progress and action button. The catalog, the
 * selection and the download slot are static fields, so a later instance of the screen reuses
 * them, and startFlow registers the new instance as listener of the manager and of any running
 * download. Control goes from startFlow to launch, then either through the catalog request
 * callbacks into catalogGathered, or straight to populateDocumentsList, and both end in
 * setSelectedDoc. The action button starts a download after a network check, pauses the running
 * one, or opens the reader. Manager notices are posted with runOnUiThread before they touch views,
 * and DocNotify or onDownloadFailed free the single download slot.
 */
package com.elvavia.lne.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.immanager.IMCatalog;
import com.elvavia.immanager.LNEDocument;
import com.elvavia.immanager.SingletonManager;
import com.elvavia.listeners.DocNotifications;
import com.elvavia.listeners.ManagerListener;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.SearchableItem;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.manager.saves.datasets.NewspaperDataSet;
import com.elvavia.lne.manager.saves.files.LNEFileManager;
import com.elvavia.lne.ui.adapters.DocumentsHorizontalAdapter;
import com.elvavia.lne.ui.enums.BasePanel;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.listeners.DateFilterSelectionListener;
import com.elvavia.lne.ui.listeners.OnDocumentClickListener;
import com.elvavia.lne.ui.views.DateFilterView;
import com.elvavia.lne.ui.views.common.CircularProgressBar;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.ui.views.common.UrlImageView;
import com.elvavia.lne.utils.callbacks.NetworkCheckCallback;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.utils.network.NetworkCheckTask;
import com.elvavia.lne.utils.providers.Provider;
import com.elvavia.lne.webservices.classic.callbacks.NewspaperGetCatalogCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NewspaperActivity extends BaseActivity implements NewspaperGetCatalogCallback, ManagerListener, DocNotifications
{
    /**
     * Null means no catalog has been gathered yet; launch, the filter menu, the list toggle and
     * the downloaded-only switch all check for null before using it.
     */
    private static List<LNEDocument> s_documents;
    /**
     * Issue shown in the detail area; set to the first sorted issue by catalogGathered, by a list
     * click, or by a search result.
     */
    private static LNEDocument s_selectedDoc;
    /**
     * The single download slot: while it is non-null, the action button pauses it or refuses a new
     * download instead of starting another.
     */
    private static LNEDocument s_downloadingDoc;
    /**
     * Issue that last reported Pause while it held the slot; it is saved at Downloaded if the slot
     * has already been cleared by then.
     */
    private static LNEDocument s_pausedDoc;
    /**
     * False when the list came from LNEPreferences after a failed request; catalogGathered uses it
     * to lock the downloaded-only switch on.
     */
    private static boolean s_docsGatheredFromWeb;


    /**
     * The single %s is filled with the selected issue's getDocNum() in tiggerPreview.
     */
    private static final String OVERVIEW_TEMPLATE = "http://preview.example/fr/pvPageH5B.asp?puc=006970&pa=1&nu=%s";
    /**
     * Appended to m_rootStorage to build the folder passed with every catalog request.
     */
    private static final String DOCS_FOLDER = "/DOCS/";

    private Provider<Bitmap> m_coversProvider;
    private CustomSlideAnimator m_newspaperAnimator;
    private UrlImageView m_selectedDocCover;
    private ProgressBar m_indeterminateProgress;
    private CircularProgressBar m_selectedDocProgress;
    private TextView m_selectedDocTitle;
    private TextView m_selectedDocActionButton;
    private ImageView m_selectedDocOverviewButton;
    private LinearLayout m_docsListLayout;
    private RecyclerView m_documentsHorizontalList;
    private ImageView m_listToggle;
    private TextView m_filterDownloadedText;
    private TextView m_filterAllText;
    private Switch m_filterSwitch;

    /**
     * Year filter, or -1 for no filter; the value comes from Calendar.YEAR of each release date.
     */
    private int m_yearFilter;
    /**
     * Month filter, or -1 for no filter; it is compared with Calendar.MONTH, which counts January
     * as 0.
     */
    private int m_monthFilter;
    private String m_rootStorage;
    /**
     * Mirrors m_filterSwitch; true hides every issue that is not downloaded yet.
     */
    private boolean m_filterDownloaded;




    // ----------------------------------------------------------------------------
    // Static methods
    static void clearNewspaperStaticUserData()
    {
        // Resets the selection and both download references, but keeps s_documents and
        // s_docsGatheredFromWeb, so the next launch reuses the cached catalog and setSelectedDoc
        // shows the empty state.
        s_selectedDoc = null;
        s_downloadingDoc = null;
        s_pausedDoc = null;
    }
    // ----------------------------------------------------------------------------
    public static boolean isDownloadingDoc() { return s_downloadingDoc != null; }
    // ----------------------------------------------------------------------------






    // ----------------------------------------------------------------------------
    // Filter by dates
    @Override
    protected void inflateDefaultMenu(Menu menu) { this.getMenuInflater().inflate(R.menu.newspaper_menu, menu); }

    /**
     * The filter item is consumed even when there is no catalog; in that case it only shows a
     * toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.filter)
        {
            if (s_documents == null) { ActivityUtils.showToast(this, R.string.noDocumentsToFilter); }
            else { showFilterByDateDialog(); }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs s_documents non-null, which the caller checks. The year range covers the full catalog,
     * not the filtered list; issues from years Y and Y+2 give minYear Y and maxYear Y+2. An empty
     * catalog leaves both at -1.
     */
    private void showFilterByDateDialog()
    {
        int minYear = -1;
        int maxYear = -1;
        for (LNEDocument doc : s_documents)
        {
            int year = doc.docReleaseDate.get(Calendar.YEAR);
            if (minYear == -1 || minYear > year) { minYear = year; }
            if (maxYear == -1 || maxYear < year) { maxYear = year; }
        }

        DateFilterView filterView = new DateFilterView(this, minYear, maxYear);
        // Earlier choices are restored only when set; -1 leaves the view at its own default.
        if (m_yearFilter >= 0) { filterView.setYearFilter(m_yearFilter); }
        if (m_monthFilter >= 0) { filterView.setMonthFilter(m_monthFilter); }
        final Dialog dialog = ActivityUtils.showContentDialog(this, filterView, R.string.dateFilter);
        // A choice stores both filters, rebuilds the list from the full catalog, then closes the
        // dialog.
        filterView.setDateFilterSelectionListener(new DateFilterSelectionListener()
        {
            @Override
            public void onFilterSelected(int year, int month)
            {
                m_yearFilter = year;
                m_monthFilter = month;

                populateDocumentsList();
                dialog.dismiss();
            }
        });
    }
    // ----------------------------------------------------------------------------








    // ----------------------------------------------------------------------------
    // Inner code to manage newspaper process
    @Override
    protected void onFinish()
    {
        // After finishing, manager callbacks go to an empty listener rather than to this
        // activity's views.
        SingletonManager.instance().setListener(new NewspaperDataSet.EmptyMgrListener());
    }

    @Override
    protected void initData(NavigationDestination dest)
    {
        // One cover provider is shared by the large cover and each list adapter built in
        // populateDocumentsList.
        m_coversProvider = LNEFileManager.getDocCoverProvider(this.getApplicationContext());
        // Filters are per instance and start cleared, while the catalog itself may still be cached
        // in the static field.
        m_yearFilter = -1;
        m_monthFilter = -1;

        m_rootStorage = NewspaperDataSet.getRootStorage(this);
        m_filterDownloaded = false;
    }

    @Override
    protected void initViews()
    {
        // Uses m_coversProvider for the cover, so initData has to have run first.
        m_newspaperAnimator = (CustomSlideAnimator) this.findViewById(R.id.newspaperAnimator);
        m_selectedDocCover = (UrlImageView) this.findViewById(R.id.selectedDocCover);
        m_selectedDocCover.setImageProvider(m_coversProvider);
        m_selectedDocProgress = (CircularProgressBar) this.findViewById(R.id.selectedDocProgress);
        m_indeterminateProgress = (ProgressBar) this.findViewById(R.id.indeterminateProgress);
        m_selectedDocTitle = (TextView) this.findViewById(R.id.selectedDocTitle);
        m_selectedDocActionButton = (TextView) this.findViewById(R.id.selectedDocActionButton);
        m_selectedDocOverviewButton = (ImageView) this.findViewById(R.id.selectedDocOverviewButton);
        m_docsListLayout = (LinearLayout) this.findViewById(R.id.docsListLayout);
        m_filterAllText = (TextView) this.findViewById(R.id.filterAllText);
        m_filterDownloadedText = (TextView) this.findViewById(R.id.filterDownloadedText);
        m_filterSwitch = (Switch) this.findViewById(R.id.filterSwitch);
        m_listToggle = (ImageView) this.findViewById(R.id.listToggle);
        m_documentsHorizontalList = (RecyclerView) this.findViewById(R.id.documentsHorizontalList);
        // Horizontal and not reversed, so the list shows issues in the order catalogGathered
        // sorted them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        m_documentsHorizontalList.setLayoutManager(layoutManager);
    }

    @Override
    protected void initListeners()
    {
        m_selectedDocActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { onSelectedDocActionButtonClick(); }
        });
        // Returning true consumes the long press, so the button's normal click does not fire as
        // well; the button and the cover share this listener.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                onLongClickForDelete();
                return true;
            }
        };
        m_selectedDocActionButton.setOnLongClickListener(longClickListener);
        m_selectedDocCover.setOnLongClickListener(longClickListener);

        m_selectedDocOverviewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { tiggerPreview(); }
        });

        // The switch decides whether the list shows every issue or only the downloaded ones.
        m_filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) { triggerDwlFilter(isChecked); }
        });

        m_listToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The activated state means the list is hidden, so each tap flips it; before the
                // catalog exists the tap does nothing.
                if (s_documents != null) { showDocumentsList(m_listToggle.isActivated()); }
            }
        });
    }

    /**
     * Opens PreviewActivity with the "previewurl" extra built from the selected issue's number;
     * with no selection nothing happens.
     */
    private void tiggerPreview()
    {
        if (s_selectedDoc != null)
        {
            String url = String.format(OVERVIEW_TEMPLATE, s_selectedDoc.getDocNum());
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("previewurl", url);
            this.startActivity(intent);
        }
    }

    /**
     * INVISIBLE keeps both labels' space in the layout so the switch does not shift. The list is
     * rebuilt only once a catalog exists; catalogGathered's setChecked also lands here when it
     * changes the value.
     */
    private void triggerDwlFilter(boolean filterDownloaded)
    {
        m_filterDownloaded = filterDownloaded;
        if (filterDownloaded)
        {
            m_filterAllText.setVisibility(View.INVISIBLE);
            m_filterDownloadedText.setVisibility(View.VISIBLE);
        }
        else
        {
            m_filterAllText.setVisibility(View.VISIBLE);
            m_filterDownloadedText.setVisibility(View.INVISIBLE);
        }
        if (s_documents != null) { populateDocumentsList(); }
    }

    /**
     * Order of cases: an issue not yet downloaded starts a download if the slot is free, pauses if
     * it is the one downloading, or shows a toast naming the busy issue; an issue already
     * downloaded opens the reader.
     */
    private void onSelectedDocActionButtonClick()
    {
        if (s_selectedDoc != null)
        {
            if (!selectedDocIsDownloadable())
            {
                ActivityUtils.showToast(this, R.string.docUnavailable);
            }
            else if (!s_selectedDoc.getIsDownloaded())
            {
                if (s_downloadingDoc == null)
                {
                    // The slot is claimed before the asynchronous network check, so a second tap
                    // during the check goes to the pause branch instead of starting a second
                    // download.
                    s_downloadingDoc = s_selectedDoc;
                    s_downloadingDoc.setListener(this);
                    m_indeterminateProgress.setVisibility(View.VISIBLE);
                    NetworkCheckTask task = new NetworkCheckTask(new NetworkCheckCallback()
                    {
                        @Override
                        public void onNetworkCheck(boolean networkAvailable)
                        {
                            // The manager's network status is updated from every check, whether or
                            // not the network is available.
                            SingletonManager.instance().setNetWorkStatus(networkAvailable);
                            if (networkAvailable)
                            {
                                // The user id is attached as the external transaction id just
                                // before the manager starts the download.
                                s_downloadingDoc.setExternTransactionId(NewspaperActivity.this.getUser_2().userId);
                                SingletonManager.instance().downloadDocument(s_downloadingDoc);
                            }
                            else
                            {
                                ActivityUtils.showToast(NewspaperActivity.this, R.string.noInternet);
                                // Frees the slot and resets progress, because no download was
                                // started.
                                onDownloadFailed();
                            }
                        }
                    });
                    task.execute(this);
                }
                else
                {
                    // Pausing does not clear the slot here; DocNotify clears it when the Pause
                    // notice arrives.
                    if (selectedDocIsDownloading()) { SingletonManager.instance().downloadDocumentPause(s_downloadingDoc); }
                    else
                    {
                        // The message is formatted with the busy issue's release date Calendar,
                        // not with the selected issue.
                        String message = getString(R.string.alreadyDownloading, s_downloadingDoc.docReleaseDate);
                        ActivityUtils.showToast(this, message);
                    }
                }
            }
            else { launchReader(s_selectedDoc); }
        }
    }

    private void onLongClickForDelete()
    {
        // Deletion is offered only when some downloaded file exists and the issue is not in the
        // Downloading state.
        if (s_selectedDoc != null && s_selectedDoc.anyRelatedDwlFileExist() && s_selectedDoc.getStatus() != IMDocState.Status.Downloading)
        {
            DialogInterface.OnClickListener positiveLstener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the files and the saved entry, then redraws the button so it offers
                    // download again.
                    s_selectedDoc.deleteAllRelatedDwlFiles();
                    LNEPreferences.removeDocument(s_selectedDoc);
                    NewspaperActivity.this.setSelectedDocAction();
                }
            };
            Pair<Integer, DialogInterface.OnClickListener> positiveButton = new Pair<Integer, DialogInterface.OnClickListener>(R.string.deleteDoc, positiveLstener);
            ActivityUtils.showChoiceDialog(this, getString(R.string.docDeletionTitle),
                    getString(R.string.docDeletionMessage, s_selectedDoc.docReleaseDate), positiveButton, null, true, true);
        }
    }
    // ----------------------------------------------------------------------------
















    // ----------------------------------------------------------------------------
    // Callbacks management
    @Override
    protected Tab getTab() { return Tab.NEWSPAPER; }

    /**
     * Does nothing once the activity is finishing, so a closing screen never registers itself with
     * the manager.
     */
    @Override
    protected void startFlow()
    {
        if (!this.isFinishing())
        {
            // onFinish swaps this listener out again.
            SingletonManager.instance().setListener(this);
            // A download started from an earlier kiosk screen now reports to this one.
            if (s_downloadingDoc != null) { s_downloadingDoc.setListener(this); }
            setBasePanel(BasePanel.DEFAULT);
            launch();
        }
    }

    /**
     * With no cached catalog it shows the waiting view and requests one, and the answer arrives in
     * onGetCatalog or onGetCatalogFailure; otherwise it redraws the cached list at once.
     */
    private void launch()
    {
        if (s_documents == null)
        {
            showWaitingView(true, R.string.gatheringNewspaperCatalog);
            processNewspaperGetCatalog(this, m_rootStorage + DOCS_FOLDER);
        }
        else
        {
            showWaitingView(false);
            populateDocumentsList();
        }
    }

    /**
     * Filters a copy, so the static catalog keeps every issue. The loop walks backwards so that
     * remove(i) never shifts an element not yet checked. With year Y and month 2, an issue from
     * March of year Y stays, and any other month or year is dropped. The first failing test
     * removes the issue.
     */
    private void populateDocumentsList()
    {
        // Filtering
        ArrayList<LNEDocument> shownDocuments = new ArrayList<>(s_documents);
        for (int i = shownDocuments.size() - 1 ; i >= 0 ; i--)
        {
            LNEDocument doc = shownDocuments.get(i);
            if (m_yearFilter != -1 && doc.docReleaseDate.get(Calendar.YEAR) != m_yearFilter) { shownDocuments.remove(i); }
            else if (m_monthFilter != -1 && doc.docReleaseDate.get(Calendar.MONTH) != m_monthFilter) { shownDocuments.remove(i); }
            else if (m_filterDownloaded && !doc.getIsDownloaded()) { shownDocuments.remove(i); }
        }

        // A new adapter is built on every rebuild; a click in it replaces the selection and
        // redraws the detail area.
        DocumentsHorizontalAdapter docsAdapter = new DocumentsHorizontalAdapter(shownDocuments, m_coversProvider);
        docsAdapter.setOnDocumentClickListener(new OnDocumentClickListener()
        {
            @Override
            public void onDocumentClick(LNEDocument doc)
            {
                s_selectedDoc = doc;
                setSelectedDoc();
            }
        });
        m_documentsHorizontalList.setAdapter(docsAdapter);

        // The list is always shown again, and the detail area is redrawn even if the selected
        // issue was filtered out.
        showDocumentsList(true);
        setSelectedDoc();
    }

    /**
     * Hiding slides the layout down by the list's height, so whatever sits above the list in that
     * layout, such as the toggle, stays on screen.
     */
    private void showDocumentsList(boolean show)
    {
        if (show)
        {
            m_docsListLayout.animate().translationY(0);
            m_listToggle.setActivated(false);
        }
        else
        {
            m_docsListLayout.animate().translationY(m_documentsHorizontalList.getHeight());
            m_listToggle.setActivated(true);
        }
    }

    /**
     * Dropping the cached catalog makes launch request a fresh one.
     */
    @Override
    protected void refresh()
    {
        s_documents = null;
        startFlow();
    }

    @Override
    protected int getSearchTitle() { return R.string.newspaperSearch; }

    @Override
    protected int getContentLayoutId() { return R.layout.content_newspaper; }

    @Override
    protected String getDefaultAZMEPageTag() { return "NEWSPAPER_CATALOG"; }

    @Override
    protected Bundle getDefaultAZMEBundle() { return null; }

    @Override
    protected boolean handleNavigationDestination(NavigationDestination dest) { return false; }

    @Override
    public void closeSearch() { setBasePanel(BasePanel.DEFAULT); }

    @Override
    public void querySearch(String search)
    {
        super.querySearch(search);
        ActivityUtils.showToast(this, "TODO ?");
        ActivityUtils.hideKeyboard(this);
    }

    @Override
    public void queryNextResultsPage()
    {
        ActivityUtils.showToast(this, "TODO ?");
    }

    /**
     * Only LNEDocument results are accepted; any other SearchableItem throws.
     */
    @Override
    public void onResultSelected(SearchableItem item)
    {
        if (!(item instanceof LNEDocument)) { throw new RuntimeException("Item should be " + SearchableItem.class.getSimpleName() + " instead of " + item.getClass().getSimpleName()); }

        s_selectedDoc = (LNEDocument) item;
        setSelectedDoc();
    }

    /**
     * Every LNEDocument is granted access; other item types throw.
     */
    @Override
    public boolean queryAccess(SearchableItem item)
    {
        if (!(item instanceof LNEDocument)) { throw new RuntimeException("Item should be " + SearchableItem.class.getSimpleName() + " instead of " + item.getClass().getSimpleName()); }

        return true;
    }
    // ----------------------------------------------------------------------------






    // ----------------------------------------------------------------------------
    // NewspaperGetCatalogCallback / ManagerListener
    @Override
    public void onGetCatalogFailure(final Throwable error)
    {
        // Retry repeats the catalog request with the same folder, while staying offline builds the
        // list from issues saved in LNEPreferences, marked as not from the web.
        DialogInterface.OnClickListener positiveLstener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                showWaitingView(true, R.string.gatheringNewspaperCatalog);
                processNewspaperGetCatalog(NewspaperActivity.this, m_rootStorage + DOCS_FOLDER);
            }
        };
        Pair<Integer, DialogInterface.OnClickListener> positiveButton = new Pair<Integer, DialogInterface.OnClickListener>(R.string.tryAgain, positiveLstener);

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) { catalogGathered(LNEPreferences.loadDocuments(), false); }
        };
        Pair<Integer, DialogInterface.OnClickListener> negativeButton = new Pair<Integer, DialogInterface.OnClickListener>(R.string.stayOffline, negativeListener);

        ActivityUtils.showErrorChoiceDialog(this, R.string.newspaperErrorTitle, R.string.getCatalogFailure, error, positiveButton, negativeButton, 0);
        // The waiting view is hidden while the dialog is up, so the dialog is the only thing on
        // screen.
        showWaitingView(false);
    }

    /**
     * A successful request passes its list on, marked as gathered from the web.
     */
    @Override
    public void onGetCatalog(List<LNEDocument> catalog) { catalogGathered(catalog, true); }

    /**
     * Sorts the given list in place by the natural order of LNEDocument, selects its first issue
     * or null when empty, and clears both date filters.
     */
    private void catalogGathered(List<LNEDocument> catalog, boolean fromWeb)
    {
        s_documents = catalog;
        s_docsGatheredFromWeb = fromWeb;
        Collections.sort(s_documents);
        if (s_documents.size() > 0) { s_selectedDoc = s_documents.get(0); }
        else { s_selectedDoc = null; }
        m_yearFilter = -1;
        m_monthFilter = -1;

        // Offline, the switch is checked and disabled so only downloaded issues can show; from the
        // web it is unchecked and enabled. When this changes the switch, its listener already
        // rebuilds the list once before the rebuild below.
        m_filterSwitch.setChecked(!s_docsGatheredFromWeb);
        m_filterSwitch.setEnabled(s_docsGatheredFromWeb);

        populateDocumentsList();
        showWaitingView(false);
    }

    /**
     * Needs s_selectedDoc non-null; a free slot (null s_downloadingDoc) gives false.
     */
    private boolean selectedDocIsDownloading()
    {
        return s_selectedDoc.equals(s_downloadingDoc);
    }

    /**
     * Public redraw of the detail area from s_selectedDoc. With no selection it clears the texts
     * and shows the default cover.
     */
    public void setSelectedDoc()
    {
        if (s_selectedDoc == null)
        {
            m_selectedDocTitle.setText("");
            m_selectedDocActionButton.setText("");
            m_selectedDocCover.forceDefaultSrc();
        }
        else
        {
            m_selectedDocTitle.setText(s_selectedDoc.getDateTitle(this));

            if (selectedDocIsDownloading())
            {
                // Waiting and Assembling have no percent yet, so they show the spinner; other
                // states of the downloading issue show the circular bar at its current percent.
                boolean showIndeterminate = s_selectedDoc.getStatus() == IMDocState.Status.Waiting || s_selectedDoc.getStatus() == IMDocState.Status.Assembling;
                m_selectedDocProgress.setInProgress(!showIndeterminate);
                if (showIndeterminate) { m_indeterminateProgress.setVisibility(View.VISIBLE); }
                else
                {
                    m_indeterminateProgress.setVisibility(View.GONE);
                    int progress = s_selectedDoc.getProgressPercent();
                    m_selectedDocProgress.setProgress(progress);
                }
            }
            else
            {
                m_selectedDocProgress.setInProgress(false);
                m_indeterminateProgress.setVisibility(View.GONE);
            }
            setSelectedDocAction();

            // The cover is requested three times as wide as the item image height; a height of 200
            // px asks for a 600 px wide cover.
            int height = getResources().getDimensionPixelSize(R.dimen.articleItemImageHeight);
            int width = height * 3;
            String url = s_selectedDoc.getCoverUrl(width);
            m_selectedDocCover.setImageUrl(url);
        }
    }

    /**
     * Picks the button face. An issue not downloaded gets a download icon, or a pause icon while
     * it holds the slot, with a percent label only above 0. A downloaded issue gets a play icon.
     */
    private void setSelectedDocAction()
    {
        if (!selectedDocIsDownloadable())
        {
            m_selectedDocActionButton.setText("");
            m_selectedDocActionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.combo_kiosk_unavailable, 0, 0);
        }
        else if (!s_selectedDoc.getIsDownloaded())
        {
            int percent = s_selectedDoc.getProgressPercent();
            if (percent > 0) { m_selectedDocActionButton.setText(percent + " %"); }
            else { m_selectedDocActionButton.setText(""); }

            if (!selectedDocIsDownloading()) { m_selectedDocActionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.combo_kiosk_download, 0, 0); }
            else { m_selectedDocActionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.combo_kiosk_pause, 0, 0); }
        }
        else
        {
            m_selectedDocActionButton.setText("");
            m_selectedDocActionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.combo_kiosk_play, 0, 0);
        }
    }

    private boolean selectedDocIsDownloadable() { return true; }
    // ----------------------------------------------------------------------------






    // ----------------------------------------------------------------------------
    // DocNotifications / ManagerListener
    @Override
    public void loginFinished() { }

    @Override
    public void logOffFinished() { }

    @Override
    public void DocWillBeCredited(boolean isChargeable) { }

    /**
     * Runs on the UI thread. Every error shows a toast and a log line, but only
     * IMRequestFailErrorCode frees the download slot.
     */
    @Override
    public void onError(final IMMError.Type err)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ActivityUtils.showToast(NewspaperActivity.this, err.toString());
                Log.e(getLogTag(), "onError(" + err + ")");
                if (err == IMMError.Type.IMRequestFailErrorCode) { onDownloadFailed(); }
            }
        });
    }

    /**
     * Progress views change only when the selected issue holds the slot: the circle is active only
     * during Downloading, and the spinner shows during Waiting or Assembling.
     */
    @Override
    public void DocNotify(final Enum<IMDocState.Status> status)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.w(getLogTag(), "DocNotify(" + status.toString() + ")");

                // Read before s_downloadingDoc is cleared below, so a notice that frees the slot
                // for the selected issue still refreshes its action button at the end.
                boolean isDownloading = selectedDocIsDownloading();
                boolean showProgress = status == IMDocState.Status.Downloading;
                if (isDownloading)
                {
                    m_selectedDocProgress.setInProgress(showProgress);
                    if (status == IMDocState.Status.Waiting || status == IMDocState.Status.Assembling) { m_indeterminateProgress.setVisibility(View.VISIBLE); }
                    else { m_indeterminateProgress.setVisibility(View.GONE); }
                }


                // Remembers the paused issue, because the slot is cleared just below.
                if (status == IMDocState.Status.Pause && s_downloadingDoc != null) { s_pausedDoc = s_downloadingDoc; }
                if (status == IMDocState.Status.Downloaded)
                {
                    // Saves the finished issue, using s_pausedDoc when the slot is already empty,
                    // as happens after a Pause cleared it.
                    if (s_downloadingDoc != null) { LNEPreferences.saveDocument(s_downloadingDoc); }
                    else { LNEPreferences.saveDocument(s_pausedDoc); }
                }
                // A stopped download (Pause, NotDownloaded when paused before its first byte, or
                // Downloaded) frees the single download slot, so another issue can start.
                if (status == IMDocState.Status.Pause || status == IMDocState.Status.NotDownloaded || status == IMDocState.Status.Downloaded) {
                    Log.e("PLOPOP","s_downloadingDoc = null");
                    s_downloadingDoc = null;

                }
                // Refreshes the button only when the notice concerned the selected issue, using
                // the flag read before the slot was cleared.
                if (isDownloading) { setSelectedDocAction(); }
            }
        });
    }

    @Override
    public void coverDownloadedNotification(String inImageFilePath) { }

    @Override
    public void notifyStorePrice(String inPrices) { }

    @Override
    public void onRequestCatalogFinished(int nbItemReceived) { }

    @Override
    public void onRequestCatalogStarted(int code) { }

    @Override
    public void onGetCatalogStarted(int inTotalItems) { }

    @Override
    public void onGetCatalogFinished(IMCatalog catalog, int inTotalItems, String inCoverPath)
    {
    }








    /**
     * Truncates and caps the value: 99.7 shows as 99 and 104.2 as 100. Only the selected issue's
     * views are updated, and only while it holds the slot.
     */
    @Override
    public void DownloadDocProgress(final float inProgress)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (selectedDocIsDownloading())
                {
                    int round = Math.min((int) inProgress, 100);
                    m_selectedDocProgress.setProgress(round);
                    m_selectedDocActionButton.setText(round + "%");
                }
            }
        });
    }

    /**
     * Every download error shows a toast and frees the slot on the UI thread.
     */
    @Override
    public void downloadError(final IMMError.Type inErr)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e(getLogTag(), "downloadError(" + inErr.toString() + ")");
                ActivityUtils.showToast(NewspaperActivity.this, inErr.toString());
                onDownloadFailed();
            }
        });
    }

    /**
     * Touches views, so it is called from UI-thread runnables and from the network check callback.
     * Clearing the slot lets the next tap start a new download.
     */
    private void onDownloadFailed()
    {
        m_selectedDocProgress.setInProgress(false);
        m_indeterminateProgress.setVisibility(View.GONE);
        s_downloadingDoc = null;
        setSelectedDocAction();
    }

    @Override
    public void freeSpaceNotification() { }

    @Override
    public void deleted() { }

    @Override
    public void purchaseFinished() { }
    // ----------------------------------------------------------------------------
}
