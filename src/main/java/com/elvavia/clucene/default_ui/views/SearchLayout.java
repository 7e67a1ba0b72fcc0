/*
 * Builds a search panel in code and runs queries from it. The panel holds a title, a SearchView, a
 * spinning wheel and a horizontal progress bar, a results ListView and a close button, all sized
 * and colored from AppBundleManager resources. Submitting a query hides the keyboard and clears
 * the list. It then either searches on the spot through an Indexer or hands the query to an
 * AsyncIndexer. The AsyncIndexer later calls onSearchResults or onSearchException, which move to
 * the UI thread through the activity and fill the list with a SearchResultsListAdapter.
 * m_isSearching and m_isAttachedToWindow are shared between submission and those callbacks, and
 * result clicks and close clicks are passed on to listeners set from outside.
 */
package com.elvavia.clucene.default_ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavia.clucene.default_ui.adapters.SearchResultsListAdapter;
import com.elvavia.clucene.default_ui.index.Indexer;
import com.elvavia.clucene.default_ui.index.SearchException;
import com.elvavia.clucene.default_ui.index.SearchResult;
import com.elvavia.clucene.default_ui.index.async.AsyncIndexer;
import com.elvavia.clucene.default_ui.index.async.SearchCallback;
import com.elvavia.clucene.default_ui.listeners.OnResultClickListener;
import com.elvavia.common.bundleutility.AppBundleManager;

import java.util.List;

/**
 * Classe contenant la barre de recherche
 * Il y a deux constructeurs :
 * -Un pour une recherche synchrone / bloquante
 * -Un pour une recherche asynchrone (sur un thread séparé)
 */
@SuppressLint("ViewConstructor")
public class SearchLayout<T extends SearchResult> extends RelativeLayout implements SearchCallback<T> {

    /**
     * Classe contenant les identifiants de certaines vues de la barre de recherche
     * (certaines vues ont besoin de se positionner en fonction d'autres vues dans le RelativeLayout)
     */
    private static class ID {
        /**
         * Fixed ids let RelativeLayout rules such as BELOW, RIGHT_OF and ALIGN_BOTTOM reference
         * views built in code; each value is distinct, so no two anchors collide.
         */
        private static final int SEARCH_TITLE = 100;
        private static final int SEARCH_FORM_CONTAINER = 101;
        private static final int RESULTS_LIST = 102;
        private static final int WAITING_WHEEL = 103;
        public static final int WAITING_PROGRESS = 104;
        private static final int ERR_TOAST_LOGO = 105;
    }

    /**
     * Only one of m_indexer and m_asyncIndexer is set, by whichever constructor is used; the
     * submit listener takes the blocking path first when m_indexer is non-null.
     */
    private Indexer<T> m_indexer;
    private AsyncIndexer<T, ?> m_asyncIndexer;
    /**
     * Set only by the asynchronous constructor; both search callbacks use it to post their work
     * onto the UI thread.
     */
    private Activity m_activity;
    /**
     * Gates the async callbacks: results or errors that arrive while this is false are dropped,
     * and m_isSearching then stays true.
     */
    private boolean m_isAttachedToWindow;
    /**
     * True from submitting an async search until a callback handles it; a further submit while it
     * is true is refused.
     */
    private boolean m_isSearching;
    private OnResultClickListener<T> m_onResultClickListener;
    /**
     * Receives clicks on the close button; the layout does nothing else on close, so with no
     * listener set the button has no effect.
     */
    private View.OnClickListener m_externalCloseButtonClickListener;
    private ProgressBar m_waitingWheel;
    private ProgressBar m_waitingProgress;

    //sous-vues de la mise en page
    private TextView m_searchTitle;
    private SearchView m_searchForm;
    private ImageView m_closeButton;
    private ListView m_resultsList;

    /**
     * Constructeur pour une recherche synchrone
     * @param context le contexte de la vue de recherche
     * @param indexer l'objet permettant d'effectuer la recherche
     */
    public SearchLayout(Context context, Indexer<T> indexer) {
        // Leaves m_activity and m_asyncIndexer null, so only the blocking submitQuery path is
        // available.
        super(context);
        m_indexer = indexer;
        initViews();
        initListeners();
    }

    /**
     * Constructeur pour une recherche asynchrone
     * @param activity l'activité dans laquelle la vue sera intégrée
     * (permet d'obtenir le _contexte de la vue ET d'exécuter les callbacks sur le thread UI)
     * @param asyncIndexer l'objet permettant d'effectuer la recherche
     */
    public SearchLayout(Activity activity, AsyncIndexer<T, ?> asyncIndexer) {
        // The activity is kept for runOnUiThread in the callbacks; both flags start false because
        // the layout is not yet attached and no search is running.
        super(activity);
        m_activity = activity;
        m_asyncIndexer = asyncIndexer;
        m_isAttachedToWindow = false;
        m_isSearching = false;
        initViews();
        initListeners();
    }

    /**
     * Showing reveals only the wheel and leaves the bar as it is; hiding removes both, so the bar
     * comes back only through showWaitingProgress.
     */
    public void showWaiting(boolean showOrHide) {
        if (showOrHide) {
            m_waitingWheel.setVisibility(View.VISIBLE);
        } else {
            m_waitingWheel.setVisibility(View.GONE);
            m_waitingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Makes both indicators visible, then sets the bar, whose maximum is 100, so a value of 40
     * fills 40 percent of its width.
     */
    public void showWaitingProgress(int progress) {
        if (m_waitingWheel.getVisibility() != View.VISIBLE) {
            m_waitingWheel.setVisibility(View.VISIBLE);
        }
        if (m_waitingProgress.getVisibility() != View.VISIBLE) {
            m_waitingProgress.setVisibility(View.VISIBLE);
        }
        m_waitingProgress.setProgress(progress);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // From here on, async callbacks are allowed to update the views.
        m_isAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //reste à true après le détachement
        m_isAttachedToWindow = true;
    }

    /**
     * Builds the view tree. This layout holds searchContainer, which holds the centered title and
     * searchBlock below it. searchBlock stacks the form container, wheel, progress bar and list
     * through BELOW rules, and lays the close button over the bottom of the list. The fields set
     * here must exist before initListeners runs.
     */
    private void initViews() {
        //conteneur pour le formulaire de recherche et la liste de résultats
        RelativeLayout searchContainer;
        // Stroke width of the background frame, used as the side margins of the bar, the list and
        // the close button so that they sit inside the frame's border.
        int strokeWidth = AppBundleManager.getPixelDimenInBundle(getContext(),
                "cluceneSearchBackgroundStrokeWidth");
        Drawable genericBackground;

        searchContainer = new RelativeLayout(getContext());
        searchContainer.setPadding(0, 0, 0, AppBundleManager.getPixelDimenInBundle(getContext(),
                "cluceneSearchLayoutBottomPadding"));
        genericBackground = AppBundleManager.getDrawableInBundle(getContext(),
                "clucenesearch_cadre_shape");
        searchContainer.setBackgroundDrawable(genericBackground);
        addView(searchContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        m_searchTitle = new TextView(getContext());
        m_searchTitle.setId(ID.SEARCH_TITLE);
        m_searchTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        m_searchTitle.setTypeface(null, Typeface.BOLD);
        m_searchTitle.setTextColor(Color.BLACK);
        int stringId = AppBundleManager.getStringId(getContext(), "cluceneSearchTitle");
        m_searchTitle.setText(stringId);
        int searchTitlePadding = AppBundleManager.getPixelDimenInBundle(getContext(),
                "cluceneSearchLayoutTitlePadding");
        m_searchTitle.setPadding(searchTitlePadding, searchTitlePadding,
                searchTitlePadding, searchTitlePadding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        searchContainer.addView(m_searchTitle, params);

        RelativeLayout searchBlock;
        searchBlock = new RelativeLayout(getContext());
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, m_searchTitle.getId());

        searchContainer.addView(searchBlock, params);

        RelativeLayout searchFormContainer;
        searchFormContainer = new RelativeLayout(getContext());
        searchFormContainer.setId(ID.SEARCH_FORM_CONTAINER);
        searchFormContainer.setBackgroundColor(Color.LTGRAY);
        searchBlock.addView(searchFormContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        m_searchForm = new SearchView(getContext());
        m_searchForm.setBackgroundColor(Color.WHITE);
        m_searchForm.setIconifiedByDefault(false);
        //texte du SearchView en noir
        int searchSrcText = getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // Finds the SearchView's inner text field by its framework resource name so that its text
        // color can be set to black.
        TextView searchSrcTextView = (TextView) m_searchForm.findViewById(searchSrcText);
        searchSrcTextView.setTextColor(Color.BLACK);
        //ajoute margin autour du SearchView
        int searchFormContainerMargin;
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        searchFormContainerMargin = AppBundleManager.getPixelDimenInBundle(getContext(),
                "cluceneSearchFormMargin");
        params.leftMargin = searchFormContainerMargin;
        params.topMargin = searchFormContainerMargin;
        params.rightMargin = searchFormContainerMargin;
        params.bottomMargin = searchFormContainerMargin;
        searchFormContainer.addView(m_searchForm, params);
        //ajoute la roue de chargement
        int closeButtonHeight = AppBundleManager.getPixelDimenInBundle(getContext(),
                "cluceneSearchCloseButtonHeight");
        // The wheel starts GONE and is shown only while a search runs; it sits centered below the
        // form container.
        m_waitingWheel = new ProgressBar(getContext());
        m_waitingWheel.setId(ID.WAITING_WHEEL);
        m_waitingWheel.setVisibility(GONE);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, searchFormContainer.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        searchBlock.addView(m_waitingWheel, params);
        //ajoute la barre de progression
        m_waitingProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // A horizontal bar with a maximum of 100 sits under the wheel and stays hidden until
        // showWaitingProgress is called.
        m_waitingProgress.setId(ID.WAITING_PROGRESS);
        m_waitingProgress.setMax(100);
        m_waitingProgress.setVisibility(GONE);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, m_waitingWheel.getId());
        params.leftMargin = strokeWidth;
        params.rightMargin = strokeWidth;
        searchBlock.addView(m_waitingProgress, params);

        //ajoute la liste de résultats
        m_resultsList = new ListView(getContext());
        m_resultsList.setId(ID.RESULTS_LIST);
        m_resultsList.setDivider(new ColorDrawable(Color.LTGRAY));
        m_resultsList.setBackgroundColor(Color.WHITE);
        int listPadding = AppBundleManager.getPixelDimenInBundle(getContext(), "cluceneSearchListPadding");
        // Bottom padding equal to the close button height lets the last result scroll clear of the
        // button, which is drawn over the bottom of the list.
        m_resultsList.setPadding(listPadding, 0, listPadding, closeButtonHeight);
        int dividerHeight = AppBundleManager.getPixelDimenInBundle(getContext(), "cluceneSearchDividerHeight");
        m_resultsList.setDividerHeight(dividerHeight);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, m_waitingProgress.getId());
        params.leftMargin = strokeWidth;
        params.rightMargin = strokeWidth;
        searchBlock.addView(m_resultsList, params);

        //bouton de fermeture de la vue
        m_closeButton = new ImageView(getContext());
        int closeButtonColor = AppBundleManager.getColorInBundle(getContext(),
                "cluceneSearchLayoutBackground");
        m_closeButton.setBackgroundColor(closeButtonColor);
        m_closeButton.setImageResource(android.R.drawable.arrow_up_float);
        m_closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A full-width button of closeButtonHeight; ALIGN_BOTTOM pins it to the list's bottom
        // edge, so it overlaps the list rather than sitting below it.
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, closeButtonHeight);
        //par rapport à la liste de résultats
        params.addRule(RelativeLayout.ALIGN_BOTTOM, m_resultsList.getId());
        params.leftMargin = strokeWidth;
        params.rightMargin = strokeWidth;
        searchBlock.addView(m_closeButton, params);
    }

    /**
     * Reads m_searchForm, m_resultsList and m_closeButton, so it must run after initViews, as both
     * constructors do.
     */
    private void initListeners() {
        //empêche le clic de toucher la ou les vues en arrière-plan
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches this layout, so touches do not
                // pass through to views behind the panel.
                return true;
            }
        });

        m_searchForm.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //ferme le clavier virtuel
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);

                // Clears old results before either path runs, so a failed or empty search leaves
                // an empty list.
                m_resultsList.setAdapter(null);
                // Returning true tells SearchView the submit was handled; false lets it apply its
                // default submit behavior.
                if (m_indexer != null) {
                    return submitQuery(query);
                } else if (m_asyncIndexer != null) {
                    return submitQueryAsync(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query empties the list, while other edits keep the current results;
                // returning false keeps SearchView's default handling.
                if (newText == null || newText.equals("")) {
                    m_resultsList.setAdapter(null);
                }
                return false;
            }
        });

        m_resultsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @SuppressWarnings("all")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the item at the clicked position from the list's current adapter; the cast
                // expects the SearchResultsListAdapter set by submitQuery or onSearchResults.
                T clickedResult = (T) ((SearchResultsListAdapter)m_resultsList.getAdapter()).getItem(position);

                if (m_onResultClickListener != null) {
                    m_onResultClickListener.onResultClick(clickedResult);
                }
            }

        });

        m_closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_externalCloseButtonClickListener != null) {
                    m_externalCloseButtonClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * lance une recherche en bloquant le thread actuel
     * @param query la requête
     * @return true si la recherche a été exécutée
     */
    private boolean submitQuery(String query) {
        // Runs the search on the calling thread, which is the UI thread when it comes from the
        // submit listener. Each failure path shows its own toast and returns false: no index, a
        // SearchException, or zero results.
        if (m_indexer.indexExists()) {
            List<T> searchResults;
            try {
                searchResults = m_indexer.search(query);
            } catch(SearchException e) {
                e.printStackTrace();
                showToastFromMsgId("cluceneSearchFailed");
                return false;
            }
            if (searchResults.size() == 0) {
                showToastFromMsgId("cluceneSearchZeroResult");
                return false;
            }
            SearchResultsListAdapter<T> adapter = new SearchResultsListAdapter<>(getContext(), searchResults);
            m_resultsList.setAdapter(adapter);
            return true;
        } else {
            showToastFromMsgId("cluceneSearchNotReady");
            return false;
        }
    }

    /**
     * lance une recherche asynchrone
     * @param query la requête
     * @return true si la recherche a été exécutée
     */
    private boolean submitQueryAsync(String query) {
        // An index that does not exist and a search already in progress both fall to the else
        // branch and show the same not-ready message.
        if (m_asyncIndexer.indexExists() && !m_isSearching) {
            // Set before calling searchAsync; if the indexer refuses the query, the flag and the
            // wheel are rolled back below.
            m_isSearching = true;
            //affiche la roue de chargement
            m_waitingWheel.setVisibility(VISIBLE);
            // Passes this layout as the callback, so the outcome comes back through
            // onSearchResults or onSearchException.
            boolean searchSubmitted = m_asyncIndexer.searchAsync(query, this);
            if (!searchSubmitted) {
                m_isSearching = false;
                m_waitingWheel.setVisibility(GONE);
                // A refusal from searchAsync is reported to the user as a search already in
                // progress.
                showToastFromMsgId("cluceneSearchAlreadySearching");
            }
            return searchSubmitted;
        }
        else {
            showToastFromMsgId("cluceneSearchNotReady");
            return false;
        }
    }

    //affiche un Toast d'erreur / perte de recherche
    private void showToastFromMsgId(String msgId) {
        // Turns the message key into a string id through AppBundleManager, then builds a custom
        // toast view: an icon centered vertically, with the black text placed to its right by way
        // of ERR_TOAST_LOGO.
        int stringId = AppBundleManager.getStringId(getContext(), msgId);
        RelativeLayout toastLayout;

        toastLayout = new RelativeLayout(getContext());
        toastLayout.setBackgroundResource(android.R.drawable.alert_light_frame);
        ImageView icon = new ImageView(getContext());
        icon.setBackgroundResource(android.R.drawable.ic_menu_search);
        icon.setImageResource(android.R.drawable.ic_delete);
        icon.setId(ID.ERR_TOAST_LOGO);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        toastLayout.addView(icon, params);

        TextView toastText = new TextView(getContext());
        toastText.setText(stringId);
        toastText.setTextColor(Color.BLACK);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        toastLayout.addView(toastText, params);

        Toast searchError = new Toast(getContext());
        // Shown at the top right of the screen with no offset, for the short duration.
        searchError.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
        searchError.setDuration(Toast.LENGTH_SHORT);
        searchError.setView(toastLayout);
        searchError.show();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Replaces WRAP_CONTENT in either dimension with a bundle dimension before passing the
        // params on, and keeps MATCH_PARENT and exact sizes. The object passed in is changed in
        // place: for example, a WRAP_CONTENT width becomes the cluceneSearchLayoutWidth pixel
        // value.
        if (params.width == LayoutParams.WRAP_CONTENT) {
            params.width = AppBundleManager.getPixelDimenInBundle(getContext(),
                    "cluceneSearchLayoutWidth");
        }
        if (params.height == LayoutParams.WRAP_CONTENT) {
            params.height = AppBundleManager.getPixelDimenInBundle(getContext(),
                    "cluceneSearchLayoutHeight");
        }

        super.setLayoutParams(params);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        m_externalCloseButtonClickListener = listener;
    }


    public void setOnResultClickListener(OnResultClickListener<T> listener) {
        m_onResultClickListener = listener;
    }

    /**
     * callback appelé après la recherche asynchrone
     * @param searchResultsList une liste d'objets héritant de la classe SearchResult contenant les résultats.
     */
    @Override
    public void onSearchResults(final List<T> searchResultsList) {
        // The async indexer may call from another thread, so all view work is posted to the UI
        // thread. It runs only if the layout has been attached, and it resets m_isSearching so
        // that another query can be submitted.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_isAttachedToWindow) {
                    m_isSearching = false;
                    //masque la roue de chargement
                    m_waitingWheel.setVisibility(GONE);
                    // Empty results show a toast and leave the list as the submit cleared it.
                    if (searchResultsList.size() == 0) {
                        showToastFromMsgId("cluceneSearchZeroResult");
                    } else {
                        SearchResultsListAdapter<T> adapter = new SearchResultsListAdapter<>(getContext(), searchResultsList);
                        m_resultsList.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * callback appelé si la recherche asynchrone a lancé une exception
     * @param e l'exception typée en SearchException
     */
    @Override
    public void onSearchException(final SearchException e) {
        // Uses the same UI-thread hop and attachment check as onSearchResults; the exception is
        // printed and the user sees the generic failure toast.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_isAttachedToWindow) {
                    m_isSearching = false;
                    m_waitingWheel.setVisibility(GONE);
                    e.printStackTrace();
                    showToastFromMsgId("cluceneSearchFailed");
                }
            }
        });
    }
}
