/*
 * Drives PressReviewActivity under Robolectric against editions seeded through PressEditions and a
 * stub server that is read back with LneTests.serverUser. Each test seeds one or more editions
 * keyed by daysAgo and starts the activity. It then clicks the keep, drop and undo controls or
 * menu items and checks the counters, the top card and the server record. Assertions after a start
 * or a menu action poll through LneTests.waitFor. The tap helper advances the main looper itself,
 * so the read that follows it can be direct.
 */
package com.elvavia.lne.ui.activities;

import static com.elvavia.lne.PressEditions.daysAgo;
import static com.elvavia.lne.PressEditions.putEdition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.PressEditions;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.views.articles.ArticlePage;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The press review of a subscriber, from the drawer's press group. */
@RunWith(RobolectricTestRunner.class)
public class PressReviewTest {

    /**
     * Set by start, or directly by the remake test with its own intent; every helper below reads
     * it, so none may be called before.
     */
    private PressReviewActivity activity;

    /**
     * Runs before every test: the app is reset first, then a subscriber is saved, and every server
     * lookup below uses that subscriber's address.
     */
    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
        LneTests.savedSubscriber();
    }

    private void start() {
        // Builds the activity with no intent extras and drives it through its lifecycle to a
        // visible window, so its views have children and clicks reach their listeners.
        activity = Robolectric.buildActivity(PressReviewActivity.class).setup().visible().get();
    }

    /**
     * The counter reads current card over total, so "1/5" is the first of five cards; the poll
     * ends only when the text matches exactly.
     */
    private void waitForCount(String count) throws InterruptedException {
        TextView view = activity.findViewById(R.id.editionArticlesCount);
        LneTests.waitFor(() -> count.equals(view.getText().toString()));
    }

    @Test
    public void gradeCategoriesAndAllowEnglish() throws Exception {
        putEdition(daysAgo(0), "101", "102", "103");
        start();
        ListView categories = activity.findViewById(R.id.categoriesList);
        LneTests.waitFor(() -> categories.getAdapter() != null && categories.getChildCount() == 3);
        // Row 0 gets grade 2, row 1 grade 0 and row 2 grade 1, which is the grades map asserted
        // below for categories 1, 2 and 3.
        int[] areas = {R.id.interest2ClickArea, R.id.interest0ClickArea, R.id.interest1ClickArea};
        for (int i = 0; i < 3; i++) {
            categories.getChildAt(i).findViewById(areas[i]).performClick();
        }
        assertTrue(categories.getChildAt(0).findViewById(R.id.interest2).isSelected());
        ((Switch) activity.findViewById(R.id.userAllowEnglishSwitch)).setChecked(true);
        // Validation stores the grades and the English switch and then opens today's edition.
        activity.findViewById(R.id.pressSelectionValidationButton).performClick();

        // The edition follows: the category graded 0 is left out, the English card comes.
        waitForCount("1/2");
        JSONObject user = LneTests.serverUser("abonne@example.org");
        // The switch is stored on the server as the number 1.
        assertEquals(1, user.getInt("allowEnglish"));
        assertEquals("{\"1\":\"2\",\"2\":\"0\",\"3\":\"1\"}", user.getJSONObject("grades").toString());
    }

    /**
     * The card stack is the first child of flingerContainer, and its selected view is the top
     * card, an ArticlePage whose article id is returned.
     */
    private String topCard() {
        SwipeFlingAdapterView flinger = (SwipeFlingAdapterView) ((android.view.ViewGroup) activity
                .findViewById(R.id.flingerContainer)).getChildAt(0);
        return ((ArticlePage) flinger.getSelectedView()).getArticle().id;
    }

    /**
     * After the click the main looper's clock moves one second ahead, so posted work and card
     * animations finish and the caller can assert without polling.
     */
    private void tap(int view) {
        activity.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns null when the toolbar menu has no item with that id, which is how the error item's
     * absence is checked.
     */
    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    @Test
    public void swipeKeepsDropsUndoesAndUploads() throws Exception {
        PressEditions.gradedCategories();
        // Five cards; the steps below keep 101, 102 and 105 and drop 104 and 106.
        putEdition(daysAgo(0), "101", "102", "104", "105", "106");
        start();
        waitForCount("1/5");
        assertEquals("101", topCard());
        // an undo before any swipe has nothing to take back
        tap(R.id.cancelLastSelectionButton);
        assertEquals("1/5", text(R.id.editionArticlesCount));
        assertEquals("101", topCard());
        // The selected counter keeps the top card and moves on, so 1/5 becomes 2/5.
        tap(R.id.selectedCountContainer);
        assertEquals("2/5", text(R.id.editionArticlesCount));
        // This drops 102, and the undo after it puts 102 back on top with the dropped count at 0.
        tap(R.id.unselectedCountContainer);
        assertEquals("1", text(R.id.unselectedCount));
        tap(R.id.cancelLastSelectionButton);
        assertEquals("0", text(R.id.unselectedCount));
        assertEquals("102", topCard());
        // Keep 102, drop 104, keep 105: 106 is left as the last card.
        tap(R.id.selectedCountContainer);
        tap(R.id.unselectedCountContainer);
        tap(R.id.selectedCountContainer);
        assertEquals("106", topCard());

        PressEditions.offline(true);
        try {
            // Dropping the last card finishes the edition, and its upload fails while offline,
            // which raises the error dialog.
            tap(R.id.unselectedCountContainer);
            LneTests.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restored in finally so that a timeout in the wait above does not leave the rest of
            // the run offline.
            PressEditions.offline(false);
        }
        // Nothing reached the server, yet the three kept articles are counted locally and the
        // error item is in the toolbar.
        assertEquals("{}", LneTests.serverUser("abonne@example.org").getJSONObject("selections").toString());
        assertEquals("3", text(R.id.articlesCount));
        assertNotNull(menuItem(R.id.error));
        // The positive button retries the upload online; once it succeeds the error item leaves
        // the menu and the server holds the three ids under today's edition key.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LneTests.waitFor(() -> menuItem(R.id.error) == null);
        assertEquals("[\"101\",\"102\",\"105\"]", LneTests.serverUser("abonne@example.org")
                .getJSONObject("selections").getJSONArray(PressEditions.key(daysAgo(0))).toString());
    }

    @Test
    public void chooseEditionFromSpinnerOrPastEditionsOrSavedCopy() throws Exception {
        PressEditions.gradedCategories();
        putEdition(daysAgo(0), "101", "102");
        putEdition(daysAgo(2), "104", "105", "106");
        start();
        waitForCount("1/2");
        Spinner spinner = activity.findViewById(R.id.editionDateSpinner);
        // The spinner position is the number of days back, so position 2 picks the three-article
        // edition.
        spinner.setSelection(2);
        waitForCount("1/3");
        assertEquals("104", topCard());
        spinner.setSelection(0);
        waitForCount("1/2");
        // Keep 101, then drop 102, which ends today's edition with one kept article.
        tap(R.id.selectedCountContainer);
        tap(R.id.unselectedCountContainer);
        LneTests.waitFor(() -> "1".equals(text(R.id.articlesCount)));

        // Offline, today's edition comes from the copy saved with its selection.
        PressEditions.offline(true);
        // Opens the navigation entry at 0, 1, which leads to the past editions list read below.
        LneTests.clickChild(activity.findViewById(R.id.navigationList), 0, 1);
        ListView editions = activity.findViewById(R.id.editionsList);
        LneTests.waitFor(() -> editions.getAdapter() != null && editions.getChildCount() > 0);
        editions.performItemClick(editions.getChildAt(0), 0, 0);
        // The dialog's negative button opens the saved copy.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LneTests.waitFor(() -> "1".equals(text(R.id.articlesCount)));
        ListView selection = activity.findViewById(R.id.pressReviewArticles);
        assertEquals("101", ((LNEArticle) selection.getAdapter().getItem(0)).id);
    }

    @Test
    public void searchPressArticles() throws Exception {
        PressEditions.gradedCategories();
        putEdition(daysAgo(0), "101", "102");
        start();
        waitForCount("1/2");
        shadowOf(activity).clickMenuItem(R.id.search);
        SearchView field = activity.findViewById(R.id.searchField);
        // Only 102 matches this query; the total reads first-last/total, so "1-1/1" is one result
        // shown out of one.
        field.setQuery("taux d'intérêt", true);
        LneTests.waitFor(() -> "1-1/1".equals(text(R.id.searchResultsTotal)));
        ListView results = activity.findViewById(R.id.searchResults);
        assertEquals("102", ((LNEArticle) results.getAdapter().getItem(0)).id);

        // A query with no match sets the total to "0" and shows the empty-list toast instead.
        field.setQuery("introuvable", true);
        LneTests.waitFor(() -> "0".equals(text(R.id.searchResultsTotal)));
        assertEquals(activity.getString(R.string.emptyArticlesList), LneTests.lastToast());
    }

    @Test
    public void refreshRestartsTheCardsOrOffersTheUploadedSelection() throws Exception {
        PressEditions.gradedCategories();
        putEdition(daysAgo(0), "101", "102");
        start();
        waitForCount("1/2");
        tap(R.id.selectedCountContainer);
        // With the edition unfinished, refresh restarts the cards at once: back to 1/2 with the
        // kept count at 0.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitForCount("1/2");
        assertEquals("0", text(R.id.selectedCount));
        // Keeping and then dropping finishes the edition, so its selection is uploaded and
        // counted.
        tap(R.id.selectedCountContainer);
        tap(R.id.unselectedCountContainer);
        LneTests.waitFor(() -> "1".equals(text(R.id.articlesCount)));

        // With the edition finished, refresh first asks through a dialog; its positive button
        // restarts the cards at 1/2.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount("1/2");
    }

    @Test
    public void noEditionTodayLeadsToTheLastSelections() throws Exception {
        PressEditions.gradedCategories();
        // No edition is seeded, so a dialog offers the previous selections.
        start();
        LneTests.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.previousSelectionsAvailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing the dialog without a button still leads on; idling lets the posted start run
        // before the next started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PressListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NavigationDestination.PressReview_LAST_50_SElECTED, next.getSerializableExtra(NavigationDestination.EXTRA_TAG));
    }

    @Test
    public void remakeOfAnEditionOlderThanTheSpinnerAddsItsDate() throws Exception {
        PressEditions.gradedCategories();
        // Twelve days back lies outside the spinner's ten days.
        putEdition(daysAgo(12), "104", "105");
        Intent remake = new Intent(Intent.ACTION_MAIN)
                .putExtra(NavigationDestination.EXTRA_TAG, NavigationDestination.PressReview_REMAKE_SELECTION)
                .putExtra(PressReviewActivity.EDITION_DATE_EXTRA, daysAgo(12));
        activity = Robolectric.buildActivity(PressReviewActivity.class, remake).setup().visible().get();
        waitForCount("1/2");
        Spinner spinner = activity.findViewById(R.id.editionDateSpinner);
        // Ten days plus the date added from the intent make 11 entries, and the added date is
        // last, at position 10.
        assertEquals(11, spinner.getCount());
        assertEquals(10, spinner.getSelectedItemPosition());
    }
}
