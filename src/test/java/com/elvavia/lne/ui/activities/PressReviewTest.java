package com.elvavia.lne.ui.activities;

import static com.elvavia.lne.PressEditions.daysAgo;
import static com.elvavia.lne.PressEditions.putEdition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.PressEditions;
import com.elvavia.lne.R;
import com.elvavia.lne.ui.views.articles.ArticlePage;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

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

    private PressReviewActivity activity;

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
        LneTests.savedSubscriber();
    }

    private void start() {
        activity = Robolectric.buildActivity(PressReviewActivity.class).setup().visible().get();
    }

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
        int[] areas = {R.id.interest2ClickArea, R.id.interest0ClickArea, R.id.interest1ClickArea};
        for (int i = 0; i < 3; i++) {
            categories.getChildAt(i).findViewById(areas[i]).performClick();
        }
        assertTrue(categories.getChildAt(0).findViewById(R.id.interest2).isSelected());
        ((Switch) activity.findViewById(R.id.userAllowEnglishSwitch)).setChecked(true);
        activity.findViewById(R.id.pressSelectionValidationButton).performClick();

        // The edition follows: the category graded 0 is left out, the English card comes.
        waitForCount("1/2");
        JSONObject user = LneTests.serverUser("abonne@example.org");
        assertEquals(1, user.getInt("allowEnglish"));
        assertEquals("{\"1\":\"2\",\"2\":\"0\",\"3\":\"1\"}", user.getJSONObject("grades").toString());
    }

    private String topCard() {
        SwipeFlingAdapterView flinger = (SwipeFlingAdapterView) ((android.view.ViewGroup) activity
                .findViewById(R.id.flingerContainer)).getChildAt(0);
        return ((ArticlePage) flinger.getSelectedView()).getArticle().id;
    }

    private void tap(int view) {
        activity.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    @Test
    public void swipeKeepsDropsUndoesAndUploads() throws Exception {
        PressEditions.gradedCategories();
        putEdition(daysAgo(0), "101", "102", "104", "105", "106");
        start();
        waitForCount("1/5");
        assertEquals("101", topCard());
        tap(R.id.selectedCountContainer);
        assertEquals("2/5", text(R.id.editionArticlesCount));
        tap(R.id.unselectedCountContainer);
        assertEquals("1", text(R.id.unselectedCount));
        tap(R.id.cancelLastSelectionButton);
        assertEquals("0", text(R.id.unselectedCount));
        assertEquals("102", topCard());
        tap(R.id.selectedCountContainer);
        tap(R.id.unselectedCountContainer);
        tap(R.id.selectedCountContainer);
        assertEquals("106", topCard());

        PressEditions.offline(true);
        try {
            tap(R.id.unselectedCountContainer);
            LneTests.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            PressEditions.offline(false);
        }
        assertEquals("{}", LneTests.serverUser("abonne@example.org").getJSONObject("selections").toString());
        assertEquals("3", text(R.id.articlesCount));
        assertNotNull(menuItem(R.id.error));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LneTests.waitFor(() -> menuItem(R.id.error) == null);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("[\"101\",\"102\",\"105\"]", LneTests.serverUser("abonne@example.org")
                .getJSONObject("selections").getJSONArray(today).toString());
    }
}
