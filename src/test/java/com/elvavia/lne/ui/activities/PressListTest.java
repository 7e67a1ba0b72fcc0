/*
 * Checks a subscriber's press lists in PressListActivity: the last selected articles grouped under
 * edition dates, remaking a day's selection in PressReviewActivity, and reading, zooming, sharing
 * and favouring an article. The PressEditions helpers store editions, selections and favourites
 * before start builds the activity with a NavigationDestination extra, so the list loads from what
 * was stored. The list's rows mix Calendar headers with LNEArticle items and are read back from
 * its adapter. Server state is checked through LneTests.serverUser after each change.
 */
package com.elvavia.lne.ui.activities;

import static com.elvavia.lne.PressEditions.daysAgo;
import static com.elvavia.lne.PressEditions.putEdition;
import static com.elvavia.lne.PressEditions.putSelection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.PressEditions;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.views.EditionDateView;
import com.elvavia.lne.ui.views.articles.ArticleContentView;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.utils.parsing.ParsingUtils;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The press lists of a subscriber, from the drawer's press group. */
@RunWith(RobolectricTestRunner.class)
public class PressListTest {

    private PressListActivity activity;

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
        LneTests.savedSubscriber();
    }

    /**
     * Must be called after the data is put, since the activity loads its list once it is built.
     */
    private void start(NavigationDestination list) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(NavigationDestination.EXTRA_TAG, list);
        activity = Robolectric.buildActivity(PressListActivity.class, intent).setup().visible().get();
    }

    @Test
    public void last50GroupedByDateAndRemakeOfADay() throws Exception {
        PressEditions.gradedCategories();
        // Today's edition holds 101, 102 and 104, with 101 and 104 selected; the edition from two
        // days ago holds 105 and 106, with only 106 selected. 101 is also a favourite.
        putEdition(daysAgo(0), "101", "102", "104");
        putEdition(daysAgo(2), "105", "106");
        putSelection(daysAgo(0), "101", "104");
        putSelection(daysAgo(2), "106");
        PressEditions.putFavorites("101");
        start(NavigationDestination.PressReview_LAST_50_SElECTED);
        ListView list = activity.findViewById(R.id.pressListView);
        LneTests.waitFor(() -> list.getAdapter() != null);
        // The count shows the 3 selected articles, while the adapter holds 5 rows because two date
        // headers are added.
        assertEquals("3", ((TextView) activity.findViewById(R.id.listCount)).getText().toString());
        ListAdapter rows = list.getAdapter();
        // The rows are today's date, 101, 104, the date two days ago, then 106.
        assertEquals(5, rows.getCount());
        assertTrue(rows.getItem(0) instanceof Calendar);
        assertEquals("101", ((LNEArticle) rows.getItem(1)).id);
        assertEquals("104", ((LNEArticle) rows.getItem(2)).id);
        // Dates are compared with areEditionDatesEqual rather than with equals.
        assertTrue(ParsingUtils.areEditionDatesEqual(daysAgo(2), (Calendar) rows.getItem(3)));
        assertEquals("106", ((LNEArticle) rows.getItem(4)).id);

        // Remaking today's selection: its edition again, with the whole selection to make.
        ((EditionDateView) list.getChildAt(0)).findViewById(R.id.reselectButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent remake = shadowOf(activity).getNextStartedActivity();
        PressReviewActivity review = Robolectric.buildActivity(PressReviewActivity.class, remake).setup().visible().get();
        TextView count = review.findViewById(R.id.editionArticlesCount);
        // 1/3 shows the first of the three articles in today's edition.
        LneTests.waitFor(() -> "1/3".equals(count.getText().toString()));
        // Applied to the three articles in turn, the cards unselect 101, select 102 and unselect
        // 104, so the count reads 1 and today's selection on the server is ["102"]; each card gets
        // a second of main-looper time.
        for (int card : new int[] {R.id.unselectedCountContainer, R.id.selectedCountContainer, R.id.unselectedCountContainer}) {
            review.findViewById(card).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        LneTests.waitFor(() -> "1".equals(((TextView) review.findViewById(R.id.articlesCount)).getText().toString()));
        assertEquals("[\"102\"]", LneTests.serverUser("abonne@example.org").getJSONObject("selections")
                .getJSONArray(PressEditions.key(daysAgo(0))).toString());
        // Uploaded with the selection, the favourite the user keeps stays one.
        assertEquals("[\"101\"]", LneTests.serverUser("abonne@example.org").getJSONArray("favorites").toString());
    }

    @Test
    public void readAnArticleAndKeepItInFavorites() throws Exception {
        putEdition(daysAgo(0), "101", "102");
        putSelection(daysAgo(0), "101", "102");
        start(NavigationDestination.PressReview_LAST_50_SElECTED);
        ListView list = activity.findViewById(R.id.pressListView);
        // More than one child means the header and at least one article row have been laid out.
        LneTests.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        // Child 1 is article 101; clicking it switches the animator to its second view, which
        // shows the article.
        list.getChildAt(1).performClick();
        assertEquals(1, ((CustomSlideAnimator) activity.findViewById(R.id.pressListAnimator)).getDisplayedChild());

        WebView page = activity.findViewById(R.id.articleView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Le budget voté en première lecture</h1>"));
        // Each click adds 50 to the text zoom. For example, a zoom of 100 becomes 150 and is saved
        // as the coefficient 1.5, which a newly built ArticleContentView then applies.
        int zoom = page.getSettings().getTextZoom();
        activity.findViewById(R.id.incrementFontSize).performClick();
        assertEquals(zoom + 50, page.getSettings().getTextZoom());
        assertEquals((zoom + 50) / 100f, LNEPreferences.loadArticleFontResizeCoef(), 0);
        WebView next = new ArticleContentView(activity, null).findViewById(R.id.articleView);
        assertEquals(zoom + 50, next.getSettings().getTextZoom());

        activity.findViewById(R.id.share).performClick();
        // Sharing starts a chooser, so the share intent is its EXTRA_INTENT; the text is the
        // title, a blank line, then the article's link.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Le budget voté en première lecture\n\nhttps://www.publisher.example/articles/101",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Intent source = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/articles/101"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "a.browser.Browser";
        // A browser is registered for the article's URL, so the external read has an app to
        // resolve to; the chooser wraps that view intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(source, browser);
        activity.findViewById(R.id.readExternalButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(source.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        View favorite = activity.findViewById(R.id.favorite);
        favorite.performClick();
        // The server is checked only once the favourite view is activated.
        LneTests.waitFor(() -> favorite.isActivated());
        assertEquals("[\"101\"]", LneTests.serverUser("abonne@example.org").getJSONArray("favorites").toString());

        // The favorites list, from the drawer, has it; taken out of the favorites, it goes.
        LneTests.clickChild(activity.findViewById(R.id.navigationList), 0, 3);
        LneTests.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("101", ((LNEArticle) list.getAdapter().getItem(0)).id);
        list.getChildAt(0).performClick();
        // Clicking favourite again on 101, opened from the favourites list, empties the server's
        // favourites.
        favorite.performClick();
        LneTests.waitFor(() -> !favorite.isActivated());
        assertEquals("[]", LneTests.serverUser("abonne@example.org").getJSONArray("favorites").toString());
        // Going back returns to the list, and refresh reloads it with no rows and a count of 0.
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        LneTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
        assertEquals("0", ((TextView) activity.findViewById(R.id.listCount)).getText().toString());
    }
}
