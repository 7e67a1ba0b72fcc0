/*
 * Runs a multi-step press review: the user picks an edition date, grades press categories, swipes
 * the edition's articles right to keep them or left to drop them, and then lists and reads the
 * kept ones. A static step value, s_initStep, and static lists of categories, articles and swipe
 * progress decide in startPressFlow which panel of a slide animator is shown and which web request
 * is sent. Because these fields are static, progress outlives a single activity instance. Each
 * request is answered by a success or failure callback here, which sets the next step and
 * re-enters the flow. initViews reads the s_editionDate that initData sets, and the listeners feed
 * user choices back into the same step machine.
 */
package com.elvavia.lne.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.ArticlesFlingerAdapter;
import com.elvavia.lne.ui.adapters.ArticlesListAdapter;
import com.elvavia.lne.ui.adapters.CategoriesInterestAdapter;
import com.elvavia.lne.ui.adapters.EditionDateDropDownAdapter;
import com.elvavia.lne.ui.adapters.EditionDateListAdapter;
import com.elvavia.lne.ui.enums.BasePanel;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.enums.PressReviewInitStep;
import com.elvavia.lne.ui.listeners.ArticleButtonsClickListener;
import com.elvavia.lne.ui.listeners.OnBackButtonClickListener;
import com.elvavia.lne.ui.views.EditionListItemView;
import com.elvavia.lne.ui.views.articles.ArticleContentView;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.utils.parsing.ParsingUtils;
import com.elvavia.lne.webservices.azme.AZMENaming;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesUpdateCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressEditionCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressSelectionCallback;
import com.elvavia.lne.webservices.classic.callbacks.UpdateUserCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * Receives the category, category-update, edition, selection-upload and user-update web results,
 * plus the card swipe events of the fling view.
 */
public class PressReviewActivity
       extends PressActivity
       implements
           PressCategoriesCallback,
           PressCategoriesUpdateCallback,
           PressEditionCallback,
           PressSelectionCallback,
           UpdateUserCallback,
           SwipeFlingAdapterView.onFlingListener
{
    /**
     * Key for the edition date passed in the launching intent, also reused as the key of the date
     * in the AZME statistics bundle.
     */
    public static final String EDITION_DATE_EXTRA = "EDITION_DATE";

    /**
     * Slides between the four panels whose indices are listed in PressReviewAnimatorChild.
     */
    private CustomSlideAnimator m_pressReviewAnimator;
    /**
     * Inside the first panel, switches between the edition-date list and the category grading list
     * (see FirstStepFlipperChild).
     */
    private ViewFlipper m_firstStepFlipper;

    //EDITION AND CATEGORIES
    private ListView m_editionsList;
    private ListView m_categoriesList;
    private Switch m_userAllowEnglishSwitch;
    private TextView m_step1ValidationButton;
    private Spinner m_editionDateSpinner;

    //EDITION ARTICLES
    private TextView m_editionArticlesCount;
    private RelativeLayout m_flingerContainer;
    private RelativeLayout m_selectedCountContainer;
    private RelativeLayout m_unselectedCountContainer;
    private TextView m_selectedCount;
    private TextView m_unselectedCount;
    /**
     * Undo button; it is made unclickable while articles load and clickable again once the flinger
     * is populated.
     */
    private ImageView m_cancelLastSelectionButton;
    /**
     * Recreated by applyNewArticlesFlinger whenever the card list must be redrawn from scratch, so
     * no other reference to it should be kept.
     */
    private SwipeFlingAdapterView m_editionArticlesFlinger;
    private ArticlesFlingerAdapter m_editionArticlesAdapter;

    //SELECTED ARTICLES
    private TextView m_articlesCount;
    private TextView m_selectionDate;
    private ListView m_pressReviewArticles;

    //ARTICLE CONTENT
    private ArticleContentView m_pressArticleContent;

    /**
     * Current step of the review; startPressFlow switches on it, and a null value is only accepted
     * by initData and clearPressReviewStaticData.
     */
    private static PressReviewInitStep s_initStep;
    private static Calendar s_editionDate;

    /**
     * Server or saved categories being graded; set back to null after a successful upload so the
     * next grading fetches them again.
     */
    private static List<LNEPressCategory>       s_pressCategories;
    /**
     * Full article list of the loaded edition, in server order; null means it still has to be
     * requested.
     */
    private static List<LNEArticle>             s_articlesOfEdition;
    /**
     * Waiting cards shown by the flinger, head first. Together with the sorted list, it always
     * forms a prefix of s_articlesOfEdition in the same order.
     */
    private static List<LNEArticle>             s_articlesFlingerUnsortedList;
    /**
     * Articles already swiped, in swipe order, each with its selected flag set by the swipe
     * direction.
     */
    private static List<LNEArticle>             s_articlesFlingerSortedList;
    /**
     * Kept articles of the last finished selection, either built when the last card is swiped or
     * loaded from the saved selection.
     */
    private static List<LNEArticle>             s_lastSelectedArticles;
    /**
     * Article open in the content panel, or null when the list is shown; it also decides which
     * menu is inflated.
     */
    private static LNEArticle                   s_articleReading;

    /**
     * Package-visible reset of every static field, so the next start of this activity behaves as a
     * first launch.
     */
    static void clearPressReviewStaticData()
    {
        s_initStep = null;
        s_editionDate = null;
        s_pressCategories = null;
        s_articlesOfEdition = null;
        s_articlesFlingerUnsortedList = null;
        s_articlesFlingerSortedList = null;
        s_lastSelectedArticles = null;
        s_articleReading = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A date missing from the spinner adapter means its date list is stale, so both date
        // adapters are rebuilt and the view jumps to today's edition.
        EditionDateDropDownAdapter editionDateAdapter = (EditionDateDropDownAdapter) m_editionDateSpinner.getAdapter();
        Calendar today = Calendar.getInstance();
        int codePosition = editionDateAdapter.getPosition(today);

        if(codePosition < 0)
        {
            editionDateAdapter = new EditionDateDropDownAdapter(this);
            m_editionDateSpinner.setAdapter(editionDateAdapter);
            EditionDateListAdapter rightAdapter = new EditionDateListAdapter(this);
            m_editionsList.setAdapter(rightAdapter);
            handleNavigationDestination(NavigationDestination.PressReview_EDITION_OF_THE_DAY);
        }
    }

    @Override
    protected void onFinish()
    {
        super.onFinish();
        // Forgets the open article, so a later start does not reopen it in the SELECTION steps.
        s_articleReading = null;
    }

    @Override
    protected void inflateDefaultMenu(Menu menu)
    {
        // The error menu replaces the normal one only while a failed upload is being listed, not
        // while an article is open.
        if(s_initStep == PressReviewInitStep.SELECTION_FAILED && s_articleReading == null)
            getMenuInflater().inflate(R.menu.error_menu, menu);
        else
            super.inflateDefaultMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.error)
        {
            showReuploadDialog(R.string.warning, R.string.reuploadNeeded);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
    }

    private void showReuploadDialog(int title, int message)
    {
        DialogInterface.OnClickListener reuploadClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        // Retrying re-sends the whole edition with its current selected flags;
                        // onPressSelectionUploaded or onPressSelectionFailure answers it.
                        s_initStep = PressReviewInitStep.UPLOADING_SELECTION;
                        processPressArticlesUpdate(s_articlesOfEdition, s_editionDate, PressReviewActivity.this);
                        showWaitingView(true, R.string.uploadingSelection);
                    }
                };
        ActivityUtils.showChoiceDialog(this, title, message,
                new Pair<Integer, DialogInterface.OnClickListener>(R.string.reupload, reuploadClickListener),
                null, true, true);
    }

    /**
     * Closes the article panel: shows the list, drops the open article, removes the inner back
     * handler and refreshes the menu, which may switch back to the error menu.
     */
    private void backToArticlesList()
    {
        swipeToChild(PressReviewAnimatorChild.SELECTED_ARTICLES);
        s_articleReading = null;
        deactivateInnerBackHistory();
        invalidateOptionsMenu();
    }

    @Override
    protected boolean hasArticleToDisplay()
    {
        return s_articleReading != null;
    }

    @Override
    protected ArticleContentView getArticleContentView()
    {
        return m_pressArticleContent;
    }

    @Override
    protected void initData(NavigationDestination extraNavDest)
    {
        // The first two branches come from drawer or intent navigation; the last one handles a
        // plain start or the edition of the day.
        if(extraNavDest == NavigationDestination.PressReview_PAST_EDITIONS)//Clicked "past editions"
        {
            //Go back to editions choice
            s_initStep = PressReviewInitStep.EDITION_CHOICE;
            s_editionDate = null;
        }
        else if(extraNavDest == NavigationDestination.PressReview_REMAKE_SELECTION)
        {
            //Clicked "re-make selection"
            Calendar date = (Calendar) getIntent().getSerializableExtra(EDITION_DATE_EXTRA);
            // The date is consumed and the destination extra is rewritten to PAST_EDITIONS, so a
            // later initData on the same intent goes to edition choice instead of remaking again.
            getIntent().removeExtra(EDITION_DATE_EXTRA);
            //Set next extra tag to PAST_EDITIONS
            getIntent().putExtra(NavigationDestination.EXTRA_TAG, NavigationDestination.PressReview_PAST_EDITIONS);

            if(date != null)
            {
                // Already remaking this same date keeps the loaded articles and swipe progress;
                // any other case restarts from a fresh article download.
                if(s_initStep != PressReviewInitStep.REMAKING_SELECTION
                   || s_editionDate == null
                   || !ParsingUtils.areEditionDatesEqual(s_editionDate, date))
                {
                    s_initStep = PressReviewInitStep.REMAKING_SELECTION;
                    s_editionDate = date;
                    s_articlesOfEdition = null;
                }
            }
            else
            {
                Log.e(getLogTag(), "Edition date unavailable");
                s_initStep = PressReviewInitStep.EDITION_CHOICE;
                s_editionDate = null;
            }

        }
        else if(s_editionDate == null || extraNavDest == NavigationDestination.PressReview_EDITION_OF_THE_DAY)
        {//Starting the Activity
            // Only a new or edition-choice state is recomputed from the saved interests; a review
            // already in progress keeps its step, and only the date is reset to now.
            if(s_initStep == PressReviewInitStep.EDITION_CHOICE
               || s_initStep == null)
            {
                if(areCategoriesChosen())
                    s_initStep = PressReviewInitStep.INTERESTS_UPLOADED;
                else
                    s_initStep = PressReviewInitStep.INTERESTS_UNKNOWN;
            }
            s_editionDate = Calendar.getInstance();
        }
    }

    @Override
    protected void initViews()
    {
        m_pressReviewAnimator       = (CustomSlideAnimator) findViewById(R.id.pressReviewAnimator);

        m_firstStepFlipper          = (ViewFlipper) findViewById(R.id.firstStepFlipper);
        m_editionsList = (ListView) findViewById(R.id.editionsList);
        m_categoriesList            = (ListView) findViewById(R.id.categoriesList);
        m_userAllowEnglishSwitch    = (Switch) findViewById(R.id.userAllowEnglishSwitch);
        m_step1ValidationButton     = (TextView) findViewById(R.id.pressSelectionValidationButton);
        m_editionDateSpinner        = (Spinner) findViewById(R.id.editionDateSpinner);
        EditionDateDropDownAdapter editionDatesAdapter = new EditionDateDropDownAdapter(this);
        // A date outside the default list, such as a past edition being remade, is appended at the
        // end of the adapter so the spinner can still show it as selected.
        int spinnerPos = editionDatesAdapter.getPosition(s_editionDate);
        if(spinnerPos < 0)
        {
            editionDatesAdapter.add(s_editionDate);
            spinnerPos = editionDatesAdapter.getCount() - 1;
        }
        m_editionDateSpinner.setAdapter(editionDatesAdapter);
        m_editionDateSpinner.setSelection(spinnerPos);

        m_editionArticlesCount      = (TextView) findViewById(R.id.editionArticlesCount);
        m_flingerContainer          = (RelativeLayout) findViewById(R.id.flingerContainer);
        m_selectedCountContainer    = (RelativeLayout) findViewById(R.id.selectedCountContainer);
        m_unselectedCountContainer  = (RelativeLayout) findViewById(R.id.unselectedCountContainer);
        m_selectedCount             = (TextView) findViewById(R.id.selectedCount);
        m_unselectedCount           = (TextView) findViewById(R.id.unselectedCount);
        m_cancelLastSelectionButton = (ImageView) findViewById(R.id.cancelLastSelectionButton);

        m_articlesCount             = (TextView) findViewById(R.id.articlesCount);
        m_selectionDate             = (TextView) findViewById(R.id.selectionDate);
        m_pressReviewArticles       = (ListView) findViewById(R.id.pressReviewArticles);

        m_pressArticleContent       = (ArticleContentView) findViewById(R.id.pressArticleContent);
    }

    @Override
    protected void initListeners()
    {
        m_editionsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The spinner is moved to the same position, which assumes both date adapters list
                // dates in the same order. s_editionDate is set first, so the spinner listener
                // sees an equal date and does not restart the flow a second time.
                PressReviewActivity.s_editionDate = ((EditionListItemView) view).getEditionDate();
                m_editionDateSpinner.setSelection(position);
                if(areCategoriesChosen())
                    s_initStep = PressReviewInitStep.INTERESTS_UPLOADED;
                else
                    s_initStep = PressReviewInitStep.INTERESTS_UNKNOWN;
                startFlow();
            }
        });

        m_step1ValidationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Chain: user update (allow-English switch) -> onUpdateUser or onUpdateUserFailure
                // -> categories upload -> onPressCategoriesUpdated, which moves on to the
                // articles.
                s_initStep = PressReviewInitStep.UPLOADING_INTERESTS;
                updateUserAllowEnglish();
            }
        });

        m_editionDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The row view carries its date as a tag. Programmatic setSelection calls with the
                // current date are ignored by the equality check, so only a real change clears
                // progress and reloads.
                Calendar newEditionDate = (Calendar) view.getTag();
                if(newEditionDate != null)
                {
                    if(!ParsingUtils.areEditionDatesEqual(newEditionDate, s_editionDate))
                    {
                        s_editionDate = newEditionDate;
                        // The step is forced before clearing, so clearArticleSelectionProcess
                        // drops the articles of the previous date but keeps the graded categories.
                        s_initStep = PressReviewInitStep.INTERESTS_UPLOADED;
                        clearArticleSelectionProcess();
                        startFlow();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        m_cancelLastSelectionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View cancelLastView)
            {
                // Undo takes back the last swiped article and puts it first in the waiting list,
                // so it becomes the top card again and the prefix order used in
                // onAdapterAboutToEmpty still holds. It does nothing when no article has been
                // swiped yet.
                if(s_articlesFlingerSortedList.isEmpty())
                    return;
                // The last swiped card is the last element; its counter is lowered from the value
                // shown on screen.
                LNEArticle cancelledArticle = s_articlesFlingerSortedList.remove(s_articlesFlingerSortedList.size() - 1);
                if(cancelledArticle.selected)
                {
                    int selectedCount = Integer.valueOf(m_selectedCount.getText().toString());
                    m_selectedCount.setText("" + (selectedCount - 1));
                }
                else
                {
                    int unselectedCount = Integer.valueOf(m_unselectedCount.getText().toString());
                    m_unselectedCount.setText("" + (unselectedCount - 1));
                }
                s_articlesFlingerUnsortedList.add(0, cancelledArticle);
                // The flinger keeps its top card through a data change, so a new one shows it.
                applyNewArticlesFlinger(m_editionArticlesAdapter);
            }
        });

        m_selectedCountContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping a counter swipes the top card programmatically, right to keep and left
                // to drop, through the same exit callbacks as a finger swipe.
                m_editionArticlesFlinger.getTopCardListener().selectRight();
            }
        });

        m_unselectedCountContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_editionArticlesFlinger.getTopCardListener().selectLeft();
            }
        });

        m_pressArticleContent.setArticleContentListener(this);
    }

    private void updateUserAllowEnglish() {
        showWaitingView(true, R.string.updatingAllowEnglish);
        // Only the allow-English value is sent, as 1 or 0 from the switch; every other user field
        // is passed as null.
        processUpdateUser(null, null, null, null, m_userAllowEnglishSwitch.isChecked() ? 1 : 0, null, null, this);
    }

    private void updatePressCategories()
    {
        showWaitingView(true, R.string.uploadingInterests);
        // Sends the graded categories; the result arrives in onPressCategoriesUpdated or
        // onPressCategoriesUpdateFailure.
        processPressCategoriesUpdate(s_pressCategories, this);
    }

    @Override
    protected void onArticleFavoriteStateChanged(LNEArticle changedArticle)
    {
        super.onArticleFavoriteStateChanged(changedArticle);
        // Copies the new favourite flag to the first article with the same id in the last
        // selection, then redraws the selected-articles list if it has an adapter.
        if(s_lastSelectedArticles != null)
        {
            for(LNEArticle lastSelectedArticle : s_lastSelectedArticles)
            {
                if(lastSelectedArticle.id.equals(changedArticle.id))
                {
                    lastSelectedArticle.favorite = changedArticle.favorite;
                    break;
                }
            }

            ArrayAdapter<LNEArticle> senatusListAdapter = (ArrayAdapter<LNEArticle>) m_pressReviewArticles.getAdapter();
            if(senatusListAdapter != null)
                senatusListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean handleNavigationDestination(NavigationDestination destination)
    {
        boolean handled = false;

        // Only the two press review destinations are handled here; any other returns false.
        switch(destination)
        {
            case PressReview_EDITION_OF_THE_DAY:
                handled = true;
                Calendar today = Calendar.getInstance();
                // Nothing restarts if today's edition is already the current one, but the drawer
                // is closed in both cases. Position 0 of the spinner is taken to be today.
                if(!ParsingUtils.areEditionDatesEqual(s_editionDate, today))
                {
                    s_editionDate = today;
                    m_editionDateSpinner.setSelection(0);
                    if(areCategoriesChosen())
                        s_initStep = PressReviewInitStep.INTERESTS_UPLOADED;
                    else
                        s_initStep = PressReviewInitStep.INTERESTS_UNKNOWN;
                    clearArticleSelectionProcess();
                    startPressFlow();
                }
                closeNavigationDrawer();
                break;

            case PressReview_PAST_EDITIONS:
                handled = true;
                // Choosing past editions while already on edition choice keeps the screen as it
                // is.
                if(s_initStep != PressReviewInitStep.EDITION_CHOICE)
                {
                    s_initStep = PressReviewInitStep.EDITION_CHOICE;
                    clearArticleSelectionProcess();
                    startPressFlow();
                }
                closeNavigationDrawer();
                break;
        }

        return handled;
    }

    /***********************************************************************************************

                                        FLOW

    ***********************************************************************************************/

    private boolean areCategoriesChosen()
    {
        // A saved interests value means the categories were graded before. A JSON error while
        // reading them is rethrown unchecked.
        try {
            return LNEPreferences.loadPressCategoriesInterests() != null;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void showArticleContent()
    {
        // Also registers an inner back handler, so the back button returns to the selected list
        // instead of leaving the activity.
        m_pressArticleContent.setArticle(s_articleReading);
        swipeToChild(PressReviewAnimatorChild.ARTICLE_CONTENT);
        activateInnerBackHistory(new OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                backToArticlesList();
            }
        });
    }

    @Override
    protected void startPressFlow()
    {
        setBasePanel(BasePanel.DEFAULT);

        switch(s_initStep)
        {
            // Every case positions the panels itself; a case that starts a request leaves the
            // waiting view up until the matching callback hides it.
            case EDITION_CHOICE:
                populateEditionsList();
                showWaitingView(false);
                break;

            case INTERESTS_UNKNOWN:
                swipeToChild(PressReviewAnimatorChild.EDITION_AND_CATEGORIES);
                // Categories already fetched are reused; otherwise they are requested and
                // onPressCategories or onPressCategoriesFailure continues.
                if(s_pressCategories == null)
                {
                    showWaitingView(true, R.string.loadingCategories);
                    processPressCategories(this);
                }
                else
                {
                    populatePressCategories();
                    showWaitingView(false);
                }
                break;

            case UPLOADING_INTERESTS:
                // Resuming while the interests upload is pending sends it again.
                populatePressCategories();
                processPressCategoriesUpdate(s_pressCategories, this);
                showWaitingView(true, R.string.uploadingInterests);
                break;

            case INTERESTS_UPLOADED:
            case REMAKING_SELECTION:
                swipeToChild(PressReviewAnimatorChild.EDITION_ARTICLES);
                if(s_articlesOfEdition == null)
                {
                    // Before a new download of a normal (not remaking) review, a saved selection
                    // for this date triggers the keep-or-relaunch dialog instead.
                    if(s_initStep != PressReviewInitStep.REMAKING_SELECTION
                       && areArticlesSelectedForEdition(s_editionDate))
                    {
                        showRestartSelectionDialog(R.string.selectionAlreadyMade, false);
                    }
                    else
                    {
                        // Undo stays disabled during the download, since the swipe lists are not
                        // built yet.
                        m_cancelLastSelectionButton.setClickable(false);
                        showWaitingView(true, R.string.loadingArticles);
                        processPressArticles(s_editionDate, this);
                    }
                }
                else
                {
                    populateEditionArticlesFlinger();
                    showWaitingView(false);
                }
                break;

            case UPLOADING_SELECTION:
                // A pending selection upload is sent again after the cards are redrawn.
                populateEditionArticlesFlinger();
                processPressArticlesUpdate(s_articlesOfEdition, s_editionDate, this);
                showWaitingView(true, R.string.uploadingInterests);
                break;

            case SELECTION_UPLOADED:
            case SELECTION_FAILED:
                populateSelectedArticles();
                // Reopens the article that was being read before the activity was recreated.
                if(s_articleReading != null)
                    showArticleContent();
                showWaitingView(false);
                break;

            default:
                // Reached only for a step added to the enum without a case here.
                throw new RuntimeException("Could not handle " + s_initStep.getClass().getSimpleName() + " " + s_initStep);
        }
    }

    private void swipeToChild(int child)
    {
        m_pressReviewAnimator.swipeHorizontally(child);
        // Every panel change reports the new page, whose tag and bundle come from
        // getDefaultAZMEPageTag and getDefaultAZMEBundle.
        notifyAZMEPage();
    }

    private boolean areArticlesSelectedForEdition(Calendar editionDate)
    {
        return LNEPreferences.areArticlesSelectedForEdition(editionDate);
    }

    private void showRestartSelectionDialog(int title, boolean cancelable)
    {
        String titleText = getString(title);
        String message;
        // Today's edition gets a message without a date; any other edition date is formatted into
        // the message.
        if(ParsingUtils.areEditionDatesEqual(Calendar.getInstance(), s_editionDate))
            message = getString(R.string.keepSavedSelectionForToday);
        else
            message = getString(R.string.keepSavedSelectionForEdition, s_editionDate);

        DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Relaunching keeps the current step and downloads the edition again;
                // onPressEdition then starts a fresh swipe.
                showWaitingView(true, R.string.loadingArticles);
                processPressArticles(s_editionDate, PressReviewActivity.this);
            }
        };

        DialogInterface.OnClickListener useLastSelectionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Keeping loads the saved selection for this date and jumps straight to the list
                // step, without any network call.
                s_lastSelectedArticles = LNEPreferences.loadPressEditionSelections(s_editionDate);
                s_initStep = PressReviewInitStep.SELECTION_UPLOADED;
                startFlow();
            }
        };

        ActivityUtils.showChoiceDialog(
                this, titleText, message,
                new Pair<Integer, DialogInterface.OnClickListener>(R.string.relaunch, restartListener),
                new Pair<Integer, DialogInterface.OnClickListener>(R.string.keep, useLastSelectionListener),
                false, false)
                .setCanceledOnTouchOutside(cancelable);
    }

    private void populateEditionsList()
    {
        // Steps the flipper forward until the edition list shows; with two children this takes at
        // most one step.
        while(m_firstStepFlipper.getDisplayedChild() != FirstStepFlipperChild.EDITION_SELECTION)
            m_firstStepFlipper.showNext();
        swipeToChild(PressReviewAnimatorChild.EDITION_AND_CATEGORIES);
        EditionDateListAdapter adapter = new EditionDateListAdapter(this);
        m_editionsList.setAdapter(adapter);
    }

    private void populatePressCategories()
    {
        while(m_firstStepFlipper.getDisplayedChild() != FirstStepFlipperChild.CATEGORIES_SELECTION)
            m_firstStepFlipper.showNext();
        swipeToChild(PressReviewAnimatorChild.EDITION_AND_CATEGORIES);
        CategoriesInterestAdapter pressCategoriesAdapter = new CategoriesInterestAdapter(this, s_pressCategories);
        m_categoriesList.setAdapter(pressCategoriesAdapter);
        // The switch starts from the stored user's allow-English flag, and the validation button
        // is re-enabled after a category download failure disabled it.
        LNEUser user = getUser_2();
        m_userAllowEnglishSwitch.setChecked(user.allowEnglish);
        m_step1ValidationButton.setClickable(true);
    }

    private void populateEditionArticlesFlinger()
    {
        swipeToChild(PressReviewAnimatorChild.EDITION_ARTICLES);

        // A new window holds the first four articles at most. For example, a 12-article edition
        // starts with articles 0 to 3, and onAdapterAboutToEmpty appends the rest.
        if(s_articlesFlingerUnsortedList == null)
        {
            s_articlesFlingerUnsortedList = new ArrayList<LNEArticle>();
            for(int i = 0; (i < 4) && (i < s_articlesOfEdition.size()); ++i)
                s_articlesFlingerUnsortedList.add(s_articlesOfEdition.get(i));
        }

        if(s_articlesFlingerSortedList == null)
            s_articlesFlingerSortedList = new ArrayList<LNEArticle>();

        // Counter shows the card on top over the total; with 0 swiped out of 12 it reads "1/12",
        // and with an empty edition it reads "1/0".
        String counterText = (s_articlesFlingerSortedList.size() + 1) + "/" + s_articlesOfEdition.size();
        m_editionArticlesCount.setText(counterText);

        m_editionArticlesAdapter = new ArticlesFlingerAdapter(this, s_articlesFlingerUnsortedList, new ArticleButtonsClickListener()
        {
            @Override
            public void onFavoriteClick(LNEArticle article) {
                // Toggles the flag on the shared article object, so the change is sent with the
                // selection upload.
                article.favorite = !article.favorite;
            }

            @Override
            public void onShareClick(LNEArticle article) {
                shareArticle(article);
            }
        });

        applyNewArticlesFlinger(m_editionArticlesAdapter);

        // Counts are rebuilt from the swiped list, so they stay right after recreation or after an
        // undo.
        int selectedCount = 0;
        int unselectedCount = 0;
        for(LNEArticle article : s_articlesFlingerSortedList)
        {
            if(article.selected)
                ++selectedCount;
            else
                ++unselectedCount;
        }
        m_selectedCount.setText("" + selectedCount);
        m_unselectedCount.setText("" + unselectedCount);
        m_cancelLastSelectionButton.setClickable(true);

        if(s_articlesOfEdition.size() == 0)
            ActivityUtils.showToast(this, R.string.emptyArticlesList);
    }

    private void applyNewArticlesFlinger(ArticlesFlingerAdapter adapter)
    {
        // The old view is detached from this listener and given an empty adapter, so late
        // callbacks or redraws do not touch the shared lists. A null adapter leaves the container
        // empty.
        m_flingerContainer.removeAllViews();
        if(m_editionArticlesFlinger != null)
        {
            m_editionArticlesFlinger.setFlingListener(null);
            ArticlesFlingerAdapter emptyAdapter = new ArticlesFlingerAdapter(this, new ArrayList<LNEArticle>(), null);
            m_editionArticlesFlinger.setAdapter(emptyAdapter);
            m_editionArticlesFlinger = null;
        }

        if(adapter != null)
        {
            m_editionArticlesFlinger = new SwipeFlingAdapterView(this);
            m_editionArticlesFlinger.setFlingListener(this);
            m_editionArticlesFlinger.setAdapter(adapter);
            m_flingerContainer.addView(m_editionArticlesFlinger);
        }
    }

    private void populateSelectedArticles()
    {
        swipeToChild(PressReviewAnimatorChild.SELECTED_ARTICLES);

        // Shows the number of kept articles and the edition date; clicks on rows come back to
        // onContentClick.
        m_articlesCount.setText("" + s_lastSelectedArticles.size());
        m_selectionDate.setText(getString(R.string.mySelectionOf, s_editionDate));

        ArticlesListAdapter pressArticlesAdapter = new ArticlesListAdapter(
                this, s_lastSelectedArticles);
        pressArticlesAdapter.setArticleClickListener(this);
        m_pressReviewArticles.setAdapter(pressArticlesAdapter);

        if(s_lastSelectedArticles.size() == 0)
            ActivityUtils.showToast(this, R.string.emptyArticlesList);
    }

    /***********************************************************************************************

                                    MENU CALLBACKS

    ***********************************************************************************************/

    @Override
    protected void defaultRefresh()
    {
        // Outside the two selection steps, a refresh clears progress for the current step and
        // restarts the flow.
        if(s_initStep != PressReviewInitStep.SELECTION_UPLOADED
           && s_initStep != PressReviewInitStep.SELECTION_FAILED)
        {
            clearArticleSelectionProcess();
            startFlow();
        }
        else
        {
            // After a successful upload, refresh offers keep or relaunch; this dialog can be
            // dismissed by touching outside it.
            if(s_initStep == PressReviewInitStep.SELECTION_UPLOADED)
                showRestartSelectionDialog(R.string.selectionAlreadyMade, true);
            else
                Log.e(getLogTag(), "Called defaultRefresh() on init step SELECTION_FAILED ! This should never happen...");
        }
    }

    /***********************************************************************************************

                                    SAVE DATA

    ***********************************************************************************************/

    private void clearArticleSelectionProcess()
    {
        // Cases fall through on purpose: the earlier the step, the more is cleared. EDITION_CHOICE
        // also drops the date, INTERESTS_UNKNOWN the categories, and the article steps the
        // articles. The selection steps keep the loaded edition.
        switch(s_initStep)
        {
            case EDITION_CHOICE:
                s_editionDate = null;
                //NO break; sequence

            case INTERESTS_UNKNOWN:
                s_pressCategories = null;
                m_categoriesList.setAdapter(null);
                m_editionArticlesCount.setText(null);
                //NO break; sequence

            case INTERESTS_UPLOADED:
            case REMAKING_SELECTION:
                s_articlesOfEdition = null;
                //NO break; sequence

            case SELECTION_UPLOADED:
            case SELECTION_FAILED:
                break;

            case UPLOADING_INTERESTS:
            case UPLOADING_SELECTION:
                // Clearing during an upload would remove data the pending request still relies on.
                throw new IllegalStateException("Should not clear articles selection process in "
                                                + PressReviewInitStep.class.getSimpleName() + " " + s_initStep);
            default:
                throw new IllegalStateException(PressReviewInitStep.class.getSimpleName() + " " + s_initStep + " unknown");
        }

        if(s_initStep == PressReviewInitStep.SELECTION_UPLOADED
           || s_initStep == PressReviewInitStep.SELECTION_FAILED)
        {
            // From a finished selection the flow returns to swiping. Because the edition is kept,
            // startPressFlow rebuilds the flinger from it without downloading again.
            s_initStep = PressReviewInitStep.INTERESTS_UPLOADED;
        }

        // Whatever the step, swipe progress, counters, the card view and the last selection are
        // reset.
        s_articlesFlingerUnsortedList = null;
        s_articlesFlingerSortedList = null;
        m_selectedCount.setText(R.string.defaultCount);
        m_unselectedCount.setText(R.string.defaultCount);
        applyNewArticlesFlinger(null);

        s_lastSelectedArticles = null;
        m_pressReviewArticles.setAdapter(null);
    }

    @Override
    protected void clearDeprecatedUserData()
    {
        super.clearDeprecatedUserData();
        // Also drops the card view and the selected-articles list, which may show data of the
        // previous user.
        applyNewArticlesFlinger(null);
        m_pressReviewArticles.setAdapter(null);
    }

    /***********************************************************************************************

                                    SWIPE CALLBACKS

    ***********************************************************************************************/

    @Override
    public void removeFirstObjectInAdapter()
    {
        // Ignored after the swipe lists were cleared. Otherwise the top card moves from the
        // waiting list to the end of the swiped list, keeping both lists a prefix of the edition.
        if(s_articlesFlingerSortedList == null)
            return;

        if(s_articlesFlingerUnsortedList.size() > 0)
            s_articlesFlingerSortedList.add(s_articlesFlingerUnsortedList.remove(0));
        m_editionArticlesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        ((LNEArticle) dataObject).selected = false;
        // The counter is read back from its text, so it must hold a plain integer; the default
        // count resource is expected to parse as one.
        int unselectedCount = Integer.valueOf(m_unselectedCount.getText().toString());
        m_unselectedCount.setText("" + (unselectedCount + 1));
        onCardExit();
    }

    @Override
    public void onRightCardExit(Object dataObject)
    {
        ((LNEArticle) dataObject).selected = true;
        int selectedCount = Integer.valueOf(m_selectedCount.getText().toString());
        m_selectedCount.setText("" + (selectedCount + 1));
        onCardExit();
    }

    private void onCardExit()
    {
        // By this point the swiped card is expected to be in the sorted list already. An empty
        // waiting list then means every card was swiped.
        if(s_articlesFlingerUnsortedList.size() > 0)
        {
            String counterText = (s_articlesFlingerSortedList.size() + 1) + "/" + s_articlesOfEdition.size();
            m_editionArticlesCount.setText(counterText);
        }
        else
        {
            s_initStep = PressReviewInitStep.UPLOADING_SELECTION;

            // Kept articles are gathered from the whole edition by their selected flag, in edition
            // order, before the upload.
            s_lastSelectedArticles = new ArrayList<LNEArticle>();
            for(LNEArticle article : s_articlesOfEdition)
            {
                if(article.selected)
                    s_lastSelectedArticles.add(article);
            }

            processPressArticlesUpdate(s_articlesOfEdition, s_editionDate, PressReviewActivity.this);
            showWaitingView(true, R.string.uploadingSelection);
        }
    }

    // Appends the next article of the edition to the flinger list
    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        // Ignored after the swipe lists were cleared.
        if(s_articlesFlingerSortedList == null)
            return;

        // The swiped cards plus the ones still shown are the count of articles used so far, so
        // that count is the next index. For example, 2 swiped and 2 shown gives index 4, the fifth
        // article.
        int nextArticleIndex = s_articlesFlingerSortedList.size() + itemsInAdapter;
        if(s_articlesOfEdition.size() > nextArticleIndex)
        {
            s_articlesFlingerUnsortedList.add(s_articlesOfEdition.get(nextArticleIndex));
            m_editionArticlesAdapter.notifyDataSetChanged();
        }
    }

    /***********************************************************************************************

                                    AZME

    ***********************************************************************************************/

    @Override
    protected String getDefaultAZMEPageTag()
    {
        String pageTag;

        // Page tag follows the visible panel; the first panel has two tags depending on the
        // flipper child.
        switch(m_pressReviewAnimator.getDisplayedChild())
        {
            case PressReviewAnimatorChild.EDITION_AND_CATEGORIES:
                if(m_firstStepFlipper.getDisplayedChild() == FirstStepFlipperChild.EDITION_SELECTION)
                    pageTag = "PRESS_EDITION_DATE_SELECTION";
                else
                    pageTag = "PRESS_CATEGORIES_GRADING";
                break;

            case PressReviewAnimatorChild.EDITION_ARTICLES:
                pageTag = "PRESS_EDITION_ARTICLES_SELECTION";
                break;

            case PressReviewAnimatorChild.SELECTED_ARTICLES:
                pageTag = "PRESS_EDITION_SELECTED_ARTICLES";
                break;

            case PressReviewAnimatorChild.ARTICLE_CONTENT:
                pageTag = "ARTICLE_CONTENT";
                break;

            default:
                throw new IllegalStateException(getLogTag() + " has no page set !");
        }

        return pageTag;
    }

    @Override
    protected Bundle getDefaultAZMEBundle()
    {
        Bundle page = null;

        // Only the article panels carry the edition date, and the content panel carries the open
        // article with its access flag. The first panel sends a null bundle.
        switch(m_pressReviewAnimator.getDisplayedChild())
        {
            case PressReviewAnimatorChild.EDITION_AND_CATEGORIES:
                break;

            case PressReviewAnimatorChild.EDITION_ARTICLES:
            case PressReviewAnimatorChild.SELECTED_ARTICLES:
                if(s_editionDate != null)
                {
                    String dateString = AZMENaming.STAT_DATE_FORMAT.format(s_editionDate.getTime());

                    page = new Bundle();
                    page.putString(EDITION_DATE_EXTRA, dateString);
                }
                break;

            case PressReviewAnimatorChild.ARTICLE_CONTENT:
                if(s_articleReading != null)
                {
                    boolean articleHasAccess = queryAccess(s_articleReading);
                    page = s_articleReading.toAZMEBundle(articleHasAccess);
                }
                break;

            default:
                throw new IllegalStateException(getLogTag() + " has no page set !");
        }

        return page;
    }

    /***********************************************************************************************

                                    ARTICLE CALLBACKS

    ***********************************************************************************************/

    @Override
    public void onContentClick(LNEArticle article)
    {
        // Articles without HTML content only show a toast. Opening one also refreshes the menu,
        // which hides the error menu.
        if(article.hasHtmlContent())
        {
            s_articleReading = article;
            showArticleContent();
            invalidateOptionsMenu();
        }
        else
        {
            ActivityUtils.showToast(this, R.string.emptyArticle);
        }
    }

    /***********************************************************************************************

                                    WEB SERVICES CALLBACKS

    ***********************************************************************************************/

    @Override
    public void onPressCategoriesFailure(Throwable t)
    {
        // With saved interests, the user may keep them and go straight to the articles (yes) or
        // fetch the categories again (no).
        if(areCategoriesChosen())
        {
            DialogInterface.OnClickListener keepSavedCategoriesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    s_initStep = PressReviewInitStep.INTERESTS_UPLOADED;
                    startFlow();
                }
            };

            DialogInterface.OnClickListener reloadCategoriesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    processPressCategories(PressReviewActivity.this);
                }
            };

            ActivityUtils.showChoiceDialog(
                    this, R.string.pressReviewErrorTitle, R.string.fallingBackToSavedCategories,
                    new Pair<Integer, DialogInterface.OnClickListener>(android.R.string.yes, keepSavedCategoriesListener),
                    new Pair<Integer, DialogInterface.OnClickListener>(android.R.string.no, reloadCategoriesListener),
                    false, true);
        }
        else
        {
            ActivityUtils.showErrorWarningDialog(this, R.string.pressReviewErrorTitle, R.string.pressCategoriesDwlFailure, t);
            // Without any categories the validation button is disabled, so nothing can be
            // uploaded.
            m_step1ValidationButton.setClickable(false);
            showWaitingView(false);
        }
    }

    @Override
    public void onPressCategories(List<LNEPressCategory> categories)
    {
        try
        {
            // Saved interests are compared with the server list: a different list must be graded
            // again, while an equal one skips straight to the articles.
            s_pressCategories = LNEPreferences.loadPressCategoriesInterests();
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }

        boolean categoriesTrulyUpdated = !LNEPressCategory.areEqual(s_pressCategories, categories);
        if(categoriesTrulyUpdated)
        {
            s_pressCategories = categories;
            populatePressCategories();
            showWaitingView(false);
        }
        else
        {
            s_initStep = PressReviewInitStep.INTERESTS_UPLOADED;
            startFlow();
        }
    }

    @Override
    public void onPressCategoriesUpdateFailure(Throwable t)
    {
        ActivityUtils.showErrorWarningDialog(this, R.string.pressReviewErrorTitle, R.string.pressCategoriesUpdateFailure, t);
        showWaitingView(false);
    }

    @Override
    public void onPressCategoriesUpdated()
    {
        // Graded interests are saved locally and the cached list is dropped, so the next grading
        // fetches fresh categories.
        LNEPreferences.savePressCategoriesInterests(s_pressCategories);
        s_pressCategories = null;
        s_initStep = PressReviewInitStep.INTERESTS_UPLOADED;
        startFlow();
    }

    @Override
    public void onPressEditionFailure(Throwable t)
    {
        // Error codes 4 and 5 on today's edition lead, after a dialog, to the last selected
        // articles. For any other date, each of the two codes picks its own message and every
        // other failure gets the generic download message.
        int lneErrCode = WebServiceException.getLNEErrCode(t);
        Calendar today = Calendar.getInstance();
        boolean hasPreviousSelections =
                (lneErrCode == 4
                 || lneErrCode == 5)
                && ParsingUtils.areEditionDatesEqual(s_editionDate, today);

        if(hasPreviousSelections)
        {
            ActivityUtils.showDialog(
                    PressReviewActivity.this,
                    R.string.todayEditionNotReady,
                    R.string.previousSelectionsAvailable)
                    .setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    navigateToDestination(NavigationDestination.PressReview_LAST_50_SElECTED);
                }
            });
        }
        else
        {
            int message = R.string.pressArticlesDwlFailure;

            if(lneErrCode == 4)
                message = R.string.pressReviewNotReady;
            else if(lneErrCode == 5)
                message = R.string.noPressReview;
            ActivityUtils.showErrorWarningDialog(this, R.string.pressReviewErrorTitle, message, t);
        }

        showWaitingView(false);
        invalidateOptionsMenu();
    }

    @Override
    public void onPressEdition(List<LNEArticle> edition)
    {
        // A new edition resets the waiting window, so it is rebuilt from the first articles of the
        // new list. Its cards carry the saved favourites, as the selection uploads them.
        LNEPreferences.applyPressFavoritism(edition);
        // Replaces the edition and discards the old waiting window, so
        // populateEditionArticlesFlinger rebuilds it from the new list.
        s_articlesOfEdition = edition;
        s_articlesFlingerUnsortedList = null;
        populateEditionArticlesFlinger();
        showWaitingView(false);
        invalidateOptionsMenu();
    }

    @Override
    public void onPressSelectionFailure(Throwable t)
    {
        // The selection built in onCardExit is still listed but not saved. The menu refresh brings
        // up the error menu, which offers the re-upload again.
        s_initStep = PressReviewInitStep.SELECTION_FAILED;
        s_articlesFlingerUnsortedList = null;
        s_articlesFlingerSortedList = null;

        populateSelectedArticles();

        showReuploadDialog(R.string.pressReviewErrorTitle, R.string.pressArticlesUpdateFailure);
        showWaitingView(false);
        invalidateOptionsMenu();
    }

    @Override
    public void onPressSelectionUploaded()
    {
        // Clears PressListActivity's static data after the selection is uploaded.
        PressListActivity.clearPressListStaticData();
        s_initStep = PressReviewInitStep.SELECTION_UPLOADED;
        s_articlesFlingerUnsortedList = null;
        s_articlesFlingerSortedList = null;

        try
        {
            // The kept articles are saved under the edition date. A parse error only shows a
            // toast, and the list is still displayed.
            LNEPreferences.savePressEditionSelection(s_lastSelectedArticles, s_editionDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            ActivityUtils.showToast(this, R.string.couldNotSaveSelection);
        }

        populateSelectedArticles();
        showWaitingView(false);
        invalidateOptionsMenu();
    }

    @Override
    public void onUpdateUserFailure(Throwable t)
    {
        // A failed user update still goes on with the categories upload.
        ActivityUtils.showToast(this, R.string.updateUserFailure);
        updatePressCategories();
    }

    @Override
    public void onUpdateUser(LNEUser user)
    {
        setUser(user);
        updatePressCategories();
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.content_pressreview;
    }

    /**
     * Panel indices compared with the animator's getDisplayedChild and passed to
     * swipeHorizontally.
     */
    private static class PressReviewAnimatorChild
    {
        private static final int EDITION_AND_CATEGORIES = 0;
        private static final int EDITION_ARTICLES       = 1;
        private static final int SELECTED_ARTICLES      = 2;
        private static final int ARTICLE_CONTENT        = 3;
    }

    /**
     * Child indices of the first-step flipper, compared with its getDisplayedChild.
     */
    private static class FirstStepFlipperChild
    {
        private static final int CATEGORIES_SELECTION   = 0;
        private static final int EDITION_SELECTION      = 1;
    }
}
