package com.elvavia.lne.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.views.SegmentedListView;
import com.elvavia.lne.ui.views.UnscrollableListView;
import com.elvavia.lne.ui.views.articles.ArticleListItemView;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ReplacementServer;

/** The web site's screens against the web service's site (stubs/server/data/ws/website.json). */
@RunWith(RobolectricTestRunner.class)
public class WebSiteTest {

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
        LneTests.savedSubscriber();
    }

    /** A screen as the drawer opens it. */
    private static <T extends Activity> T open(Class<T> screen, NavigationDestination destination) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(NavigationDestination.EXTRA_TAG, destination);
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** The site's home page, once its first articles show. */
    private static WebSiteActivity home() throws Exception {
        WebSiteActivity site = open(WebSiteActivity.class, NavigationDestination.WebSite_HOME);
        ListView articles = site.findViewById(R.id.webSiteArticlesList);
        LneTests.waitFor(() -> articles.getCount() == 20);
        return site;
    }

    /** The site's sectors, once its categories show. */
    private static WebSiteActivity sectors() throws Exception {
        WebSiteActivity site = open(WebSiteActivity.class, NavigationDestination.WebSite_SECTORS);
        ListView categories = site.findViewById(R.id.categoriesVerticalList);
        LneTests.waitFor(() -> categories.getCount() == 3);
        return site;
    }

    /** A row of a list, as the list shows it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((LNEArticle) list.getItemAtPosition(position)).title;
    }

    /** An article's comments in the server's data. */
    private static JSONArray serverComments(String article) {
        try {
            File file = new File(ReplacementServer.DATA, "ws/comments.json");
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray(article);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The subscriber's favourites in the server's data. */
    private static JSONArray serverFavorites() {
        try {
            return LneTests.serverUser("abonne@example.org").getJSONArray("favorites");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A finger moving left across a view. */
    private static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 50, y, 0));
    }

    @Test
    public void browseCategoriesPageByPageAndSwipe() throws Exception {
        WebSiteActivity site = sectors();
        ListView categories = site.findViewById(R.id.categoriesVerticalList);
        categories.performItemClick(row(categories, 1), 1, 1);

        ListView articles = site.findViewById(R.id.webSiteArticlesList);
        LneTests.waitFor(() -> articles.getCount() == 20);
        assertEquals("Le tramway prolongé jusqu'au port", title(articles, 0));
        articles.setSelection(19);
        LneTests.waitFor(() -> articles.getCount() == 23);
        assertEquals("Brève 21", title(articles, 22));

        swipeLeft(articles);
        LneTests.waitFor(() -> articles.getCount() == 1);
        assertEquals("Le festival dévoile sa programmation", title(articles, 0));

        // Refreshed, the categories come anew, and the screen stays on this one.
        ListAdapter culture = articles.getAdapter();
        shadowOf(site).clickMenuItem(R.id.refresh);
        LneTests.waitFor(() -> articles.getAdapter() != null && articles.getAdapter() != culture);
        assertEquals("Le festival dévoile sa programmation", title(articles, 0));
    }

    @Test
    public void aCategoryPickedWhileAnotherLoadsShowsItsOwnArticles() throws Exception {
        WebSiteActivity site = sectors();
        ListView categories = site.findViewById(R.id.categoriesVerticalList);
        categories.performItemClick(row(categories, 1), 1, 1);
        categories.performItemClick(row(categories, 2), 2, 2);

        ListView articles = site.findViewById(R.id.webSiteArticlesList);
        LneTests.waitFor(() -> articles.getCount() == 1);
        assertEquals("Le festival dévoile sa programmation", title(articles, 0));
    }

    @Test
    public void savedCopyWhenOffline() throws Exception {
        home();
        LneTests.freshApp();
        File ws = new File(ReplacementServer.DATA, "ws");
        ws.renameTo(new File(ReplacementServer.DATA, "ws-offline"));
        WebSiteActivity site = open(WebSiteActivity.class, NavigationDestination.WebSite_HOME);
        LneTests.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView articles = site.findViewById(R.id.webSiteArticlesList);
        LneTests.waitFor(() -> articles.getCount() == 20);
        assertEquals("Le tramway prolongé jusqu'au port", title(articles, 0));
    }

    @Test
    public void readAnArticleAndItsCommentsAndComment() throws Exception {
        WebSiteActivity site = home();
        ListView articles = site.findViewById(R.id.webSiteArticlesList);
        row(articles, 0).performClick();
        SegmentedListView comments = site.findViewById(R.id.commentsList);
        LneTests.waitFor(() -> comments.getItemsAdapter() != null);
        assertEquals(20, comments.getItemsAdapter().getCount());
        site.findViewById(R.id.commentsButton).performClick();
        assertEquals(1, ((CustomSlideAnimator) site.findViewById(R.id.commentsAnimator)).getDisplayedChild());
        assertEquals(View.GONE, site.findViewById(R.id.prevPageHeader).getVisibility());
        site.findViewById(R.id.nextPageFooter).performClick();
        LneTests.waitFor(() -> comments.getItemsAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, site.findViewById(R.id.prevPageHeader).getVisibility());
        assertEquals(View.GONE, site.findViewById(R.id.nextPageFooter).getVisibility());
        site.findViewById(R.id.prevPageHeader).performClick();
        LneTests.waitFor(() -> comments.getItemsAdapter().getCount() == 20);

        site.onBackPressed();
        EditText text = site.findViewById(R.id.newCommentText);
        site.findViewById(R.id.addCommentButton).performClick();
        assertEquals(site.getString(R.string.commentTextEmpty), text.getError().toString());
        text.setText("Bonne nouvelle");
        site.findViewById(R.id.addCommentButton).performClick();
        LneTests.waitFor(() -> serverComments("201").length() == 23);
        assertEquals("Marie Durand", serverComments("201").getJSONObject(22).getString("userName"));
        LneTests.waitFor(() -> text.getText().length() == 0);
        assertEquals(site.getString(R.string.commentSent),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The next article, with its own comments: none.
        swipeLeft(site.findViewById(R.id.webArticleContent));
        LneTests.waitFor(() -> comments.getItemsAdapter() != null);
        assertEquals(0, comments.getItemsAdapter().getCount());
        site.findViewById(R.id.commentsButton).performClick();
        assertEquals(site.getString(R.string.emptyCommentsList), LneTests.lastToast());
    }

    @Test
    public void anArticleOpenedWhileAnotherLoadsItsCommentsShowsItsOwn() throws Exception {
        WebSiteActivity site = home();
        ListView articles = site.findViewById(R.id.webSiteArticlesList);
        row(articles, 0).performClick();
        row(articles, 1).performClick();
        SegmentedListView comments = site.findViewById(R.id.commentsList);
        LneTests.waitFor(() -> comments.getItemsAdapter() != null);
        assertEquals(0, comments.getItemsAdapter().getCount());
    }

    @Test
    public void relatedArticles() throws Exception {
        // The home page is no category of the site's: its articles offer no related ones.
        WebSiteActivity site = home();
        ListView articles = site.findViewById(R.id.webSiteArticlesList);
        row(articles, 0).performClick();
        assertEquals(View.GONE, site.findViewById(R.id.relatedArticlesPart).getVisibility());

        site.onBackPressed();
        swipeLeft(articles);
        LneTests.waitFor(() -> articles.getCount() == 20);
        row(articles, 0).performClick();
        UnscrollableListView related = site.findViewById(R.id.relatedArticles);
        LneTests.waitFor(() -> related.getChildCount() > 0);
        assertEquals(View.VISIBLE, site.findViewById(R.id.relatedArticlesPart).getVisibility());
        assertEquals(22, related.getAdapter().getCount());
        assertEquals("Une nouvelle piste cyclable", ((LNEArticle) related.getAdapter().getItem(0)).title);
    }

    @Test
    public void addListAndRemoveFavorites() throws Exception {
        WebSiteActivity site = home();
        ListView articles = site.findViewById(R.id.webSiteArticlesList);
        row(articles, 0).performClick();
        site.findViewById(R.id.favorite).performClick();
        LneTests.waitFor(() -> serverFavorites().length() == 1);
        assertEquals("201", serverFavorites().getString(0));

        WebFavoritesActivity favorites = open(WebFavoritesActivity.class, NavigationDestination.WebSite_FAVORITES);
        ListView list = favorites.findViewById(R.id.webArticlesList);
        LneTests.waitFor(() -> list.getCount() == 1);
        assertEquals("Le tramway prolongé jusqu'au port", title(list, 0));
        ListAdapter saved = list.getAdapter();
        shadowOf(favorites).clickMenuItem(R.id.refresh);
        LneTests.waitFor(() -> list.getAdapter() != saved);
        assertEquals("Le tramway prolongé jusqu'au port", title(list, 0));
        row(list, 0).findViewById(R.id.favoriteButton).performClick();
        LneTests.waitFor(() -> serverFavorites().length() == 0);
        shadowOf(favorites).clickMenuItem(R.id.refresh);
        LneTests.waitFor(() -> list.getCount() == 0);
        assertEquals("0", ((TextView) favorites.findViewById(R.id.listCount)).getText().toString());
    }

    @Test
    public void searchArticles() throws Exception {
        WebSiteActivity site = home();
        shadowOf(site).clickMenuItem(R.id.search);
        SearchView field = site.findViewById(R.id.searchField);
        field.setQuery("festival", true);
        ListView results = site.findViewById(R.id.searchResults);
        TextView total = site.findViewById(R.id.searchResultsTotal);
        LneTests.waitFor(() -> results.getCount() == 1);
        assertEquals("1-1/1", total.getText().toString());
        assertEquals("Le festival dévoile sa programmation", title(results, 0));

        site.onBackPressed();
        field.setQuery("introuvable", true);
        LneTests.waitFor(() -> "0".equals(total.getText().toString()));
        assertEquals(site.getString(R.string.emptyArticlesList), LneTests.lastToast());
    }

    @Test
    public void searchPagesAndRelatedInAReopenedSite() throws Exception {
        // Reopened, the site reuses the categories that it has already gathered.
        home().finish();
        WebSiteActivity site = home();
        shadowOf(site).clickMenuItem(R.id.search);
        ((SearchView) site.findViewById(R.id.searchField)).setQuery("brève", true);
        ListView results = site.findViewById(R.id.searchResults);
        TextView total = site.findViewById(R.id.searchResultsTotal);
        LneTests.waitFor(() -> "1-20/21".equals(total.getText().toString()));
        results.setSelection(19);
        LneTests.waitFor(() -> "1-21/21".equals(total.getText().toString()));
        assertEquals(21, results.getCount());
        assertEquals("Brève 21", title(results, 20));

        row(results, 0).performClick();
        UnscrollableListView related = site.findViewById(R.id.searchLayout).findViewById(R.id.relatedArticles);
        LneTests.waitFor(() -> related.getChildCount() > 0);
        assertEquals(22, related.getAdapter().getCount());
    }

    @Test
    public void anExtractWithoutSpaceOrPeriodIsCutToItsSize() throws Exception {
        WebSiteActivity site = home();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < 400; i++) word.append('a');
        LNEArticle article = new LNEArticle("900", 1, Calendar.getInstance(), "fr", Calendar.getInstance(),
                Arrays.asList("Sophie Bernard"), "Un long mot", "Transports", "", Arrays.asList("Culture"),
                "https://www.publisher.example/site/900", "Le site", "", "", "<p>" + word + "</p>", false, false);
        ArticleListItemView row = new ArticleListItemView(site, false);
        row.setArticle(article);
        assertEquals(word.substring(0, 150) + " ...", ((TextView) row.findViewById(R.id.articleExtract)).getText().toString());
    }
}
