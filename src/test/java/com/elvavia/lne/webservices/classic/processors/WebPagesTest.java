/*
 * Sends three paged requests through LNERequestQueue, for category articles, a site search and an
 * article's comments, all with the same range. The ids each callback returns are collected in one
 * list. answer() waits for a callback to set the answered flag. page and answered must be reset
 * between requests, or the next wait returns at once with the old ids. Failure callbacks throw
 * AssertionError rather than set the flag.
 */
package com.elvavia.lne.webservices.classic.processors;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.webservices.classic.LNERequestQueue;
import com.elvavia.lne.webservices.classic.callbacks.ArticleCommentsCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticlesSearchCallback;
import com.elvavia.lne.webservices.classic.callbacks.CategoryArticlesCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pages of the site's lists, 1-based ranges both ends included, as the web service answers
 * them: a second page of 20 starts with the 21st item.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * x is the first item and y the last, both 1-based and included: 21 to 40 is the second page
     * of 20.
     */
    private static final Point SECOND_PAGE = new Point(21, 40);

    /**
     * Holds the ids of the current request's answer, in callback order; it is cleared before each
     * new request.
     */
    private final List<String> page = new ArrayList<>();
    /**
     * Set only by the search callback, from its total result count.
     */
    private int total;
    /**
     * Raised by a callback once its ids are in page; answer() polls it.
     */
    private boolean answered;

    private LNERequestQueue queue;

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
        queue = LNERequestQueue.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Shared by the category and search callbacks: it appends each article's id, then raises the
     * flag last so answer() never sees a half-filled list.
     */
    private void articles(List<LNEArticle> articles) {
        for (LNEArticle article : articles) {
            page.add(article.id);
        }
        answered = true;
    }

    /**
     * Blocks through LneTests.waitFor until a callback raises answered, then returns the gathered
     * ids.
     */
    private List<String> answer() throws Exception {
        LneTests.waitFor(() -> answered);
        return page;
    }

    @Test
    public void secondPagesOfACategoryASearchAndComments() throws Exception {
        LNEWebCategory news = new LNEWebCategory("10", "Actualité", 1, 23);
        queue.processCategoryArticles("u1", news, SECOND_PAGE, new CategoryArticlesCallback() {
            public void onCategoryArticles(LNEWebCategory category, Point range, List<LNEArticle> articles) {
                articles(articles);
            }

            public void onCategoryArticlesFailure(LNEWebCategory category, Point range, Throwable throwable) {
                throw new AssertionError(throwable);
            }

            public void onFavoriteRefresh(List<LNEArticle> press, List<LNEArticle> site) {
            }
        });
        // Only three articles fall in 21 to 40 for this category, so the page is shorter than the
        // range asked.
        assertEquals(List.of("222", "223", "224"), answer());

        // Reset before the next request so answer() waits for the new callback and not the old
        // one.
        page.clear();
        answered = false;
        queue.processWebSiteArticlesSearch("u1", "Brève", SECOND_PAGE, new ArticlesSearchCallback() {
            public void onSearchResult(int totalResults, Point range, List<LNEArticle> articles) {
                total = totalResults;
                articles(articles);
            }

            public void onSearchFailure(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            public void onFavoriteRefresh(List<LNEArticle> press, List<LNEArticle> site) {
            }
        });
        // The search's second page holds just one article, id 224.
        assertEquals(List.of("224"), answer());
        // The search reports 21 results in all, which is why its page from 21 to 40 holds one
        // item.
        assertEquals(21, total);

        page.clear();
        answered = false;
        // Only the id and the second argument are set; the rest is null or false, which is all the
        // comments request is given here.
        LNEArticle tramway = new LNEArticle("201", 1, null, null, null, null, null, null, null, null, null, null,
                null, null, null, false, false);
        queue.processArticleComments(tramway, "u1", SECOND_PAGE, new ArticleCommentsCallback() {
            public void onArticleComments(LNEArticle article, Point range, List<LNEComment> comments) {
                for (LNEComment comment : comments) {
                    page.add(comment.commentID);
                }
                answered = true;
            }

            public void onArticleCommentsFailure(LNEArticle article, Throwable throwable) {
                throw new AssertionError(throwable);
            }
        });
        // The second page of comments holds two items, ids 21 and 22.
        assertEquals(List.of("21", "22"), answer());
    }
}
