/*
 * Hosts the search flow: a query field, a paged list of matching articles, and a screen for the
 * selected result with its comments and related articles. Two CustomSlideAnimators hold these
 * screens: the outer one moves between the search button, the results list and the selected
 * result, and the inner one moves between the article content and its comments. Queries and
 * next-page requests go out through SearchLayoutListener, and the owner sends each page back
 * through populateSearchResults. Comments and related articles for the shown result are fetched
 * through the shared LNERequestQueue, which reports back through the callback methods here. Any
 * callback about an article other than m_currentSearchResult is ignored.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.ArticlesListAdapter;
import com.elvavia.lne.ui.common.CommentCommons;
import com.elvavia.lne.ui.listeners.ArticleButtonsClickListener;
import com.elvavia.lne.ui.listeners.ArticleClickListener;
import com.elvavia.lne.ui.listeners.ArticleContentViewListener;
import com.elvavia.lne.ui.listeners.ContentListener;
import com.elvavia.lne.ui.listeners.HeaderAndFooterOnClickListener;
import com.elvavia.lne.ui.listeners.SearchLayoutListener;
import com.elvavia.lne.ui.listeners.SearchResultCommentsListener;
import com.elvavia.lne.ui.listeners.WebContentListener;
import com.elvavia.lne.ui.views.articles.ArticleContentView;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.classic.LNERequestQueue;
import com.elvavia.lne.webservices.classic.callbacks.ArticleCommentsCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleRelatedCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.List;

public class SearchLayout extends LinearLayout implements ArticleCommentsCallback, ArticleRelatedCallback
{

    // Logic

    private LNERequestQueue m_requestQueue;

    // Listeners

    private ArticleButtonsClickListener m_articleButtonsListener;
    private SearchLayoutListener m_searchLayoutListener;
    private SearchResultCommentsListener m_searchResultCommentsListener;

    // Data

    private List<LNEWebCategory> m_webCategoriesList;

    /**
     * Total number of matches reported with the last page; the scroll handler stops asking for
     * pages once the loaded range reaches it.
     */
    private int m_searchTotal;
    private String m_currentQuery;
    /**
     * Backing list handed to the results adapter; later pages are appended to it in place and the
     * adapter is then notified.
     */
    private List<LNEArticle> m_resultsList;
    /**
     * Loaded span of results, 1-based and inclusive: x is the first page's start and stays fixed,
     * y is the end of the last page received.
     */
    private Point m_range_1Based;

    private LNEArticle m_currentSearchResult;
    /**
     * Set when the last comments request for the current result failed, so the next comments click
     * retries the request instead of opening the comments.
     */
    private boolean m_commentsFailure;
    /**
     * Comments range requested most recently, kept so a retry after a failure asks for the same
     * window.
     */
    private Point m_commentsRangeToLoad;
    /**
     * Null while comments for the current result are loading, empty when there are none, and the
     * loaded list otherwise; the comments click handler branches on these three states.
     */
    private List<LNEComment> m_searchResultComments;
    /**
     * Range that came with the last successful comments response; the header and footer clicks
     * shift this window, not the requested one.
     */
    private Point m_searchResultCommentsRange;

    // Views

    private ImageView m_searchBackButton;
    private TextView m_searchTitle;

    private CustomSlideAnimator m_searchAnimator;

    private SearchView m_searchField;
    private TextView m_searchButton;

    private TextView m_searchResultsTotal;
    private SegmentedListView m_searchResults;
    /**
     * Its visibility also works as the pending-page flag: GONE means no next-page request is
     * waiting for an answer.
     */
    private View m_listWaitingWheel;

    private CustomSlideAnimator m_articleAnimator;

    private ArticleContentView m_searchResultContent;
    private SegmentedListView m_searchResultCommentsList;

    public SearchLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // initViews has to run before initListeners, because the listeners are attached to views
        // that initViews looks up.
        initData();
        initViews();
        initListeners();
    }

    private void initData()
    {
        m_requestQueue = LNERequestQueue.getInstance(getContext().getApplicationContext());
    }

    private void initViews()
    {
        // Inflates into this layout as the root, so the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.search_layout, this);

        m_searchBackButton = (ImageView) findViewById(R.id.searchBackButton);
        m_searchTitle = (TextView) findViewById(R.id.searchTitle);

        m_searchAnimator = (CustomSlideAnimator) findViewById(R.id.searchAnimator);

        m_searchField = (SearchView) findViewById(R.id.searchField);
        m_searchButton = (TextView) findViewById(R.id.searchButton);

        m_searchResultsTotal = (TextView) findViewById(R.id.searchResultsTotal);
        m_searchResults = (SegmentedListView) findViewById(R.id.searchResults);
        m_listWaitingWheel = findViewById(R.id.listWaitingWheel);

        m_articleAnimator = (CustomSlideAnimator) findViewById(R.id.articleAnimator);

        m_searchResultContent = (ArticleContentView) findViewById(R.id.searchResultContent);
        m_searchResultCommentsList = (SegmentedListView) findViewById(R.id.searchResultCommentsList);

        // The texts are formatted with 20, the same page size used by the ±20 header and footer
        // shifts and by the initial (1, 20) comments range.
        String headerText = getContext().getString(R.string.clickToGoPrev, 20);
        String footerText = getContext().getString(R.string.clickToGoNext, 20);

        m_searchResultCommentsList.setHeaderAndFooter(headerText, footerText);
    }

    private void initListeners()
    {
        m_searchBackButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                onBackButtonClick();
            }
        });

        m_searchField.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {

            // Returning true tells SearchView that the submit was handled here, so it does not run
            // its own default search action.
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                m_currentQuery = query;

                if (m_searchLayoutListener != null)
                    m_searchLayoutListener.querySearch(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query)
            {
                // Keeps m_currentQuery in step with the field so the separate search button
                // submits the current text. Returning false leaves SearchView's default handling
                // in place.
                m_currentQuery = query;
                return false;
            }
        });

        m_searchButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // A null or empty query does nothing.
                if (m_currentQuery != null && !m_currentQuery.equals(""))
                    if (m_searchLayoutListener != null)
                        m_searchLayoutListener.querySearch(m_currentQuery);
            }
        });

        m_searchResults.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True when the last visible row is the last row. For example, first visible 10
                // and 8 visible out of 18 gives 10 + 8 == 18.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;

                // Asks for a page only when the list has rows, no request is pending, and results
                // remain. For example, with y = 20 and a total of 45 it asks; once y reaches 60 it
                // stops.
                if (loadMore && totalItemCount != 0 && m_listWaitingWheel.getVisibility() == View.GONE &&
                        m_range_1Based.y < m_searchTotal)
                {
                    // Shown before the request and hidden again in populateSearchResults, so the
                    // many onScroll calls at the bottom send only one request.
                    m_listWaitingWheel.setVisibility(View.VISIBLE);

                    if (m_searchLayoutListener != null)
                        m_searchLayoutListener.queryNextResultsPage();
                }
            }
        });

        m_searchResultContent.setWebContentListener(new WebContentListener()
        {

            @Override
            public void onCommentsClick()
            {
                // Retries with the last requested range and clears the flag at once, so a second
                // click does not send another request before the answer arrives.
                if (m_commentsFailure)
                {
                    ActivityUtils.showToast(getContext(), R.string.reloadingCommentsAfterError);
                    m_requestQueue.processArticleComments(m_currentSearchResult, LNEPreferences.loadUser().userId,
                            m_commentsRangeToLoad, SearchLayout.this);
                    m_commentsFailure = false;
                }
                else
                {
                    if (m_searchResultComments == null)
                        ActivityUtils.showToast(getContext(), R.string.commentsStillLoading);
                    else if (m_searchResultComments.size() == 0)
                        ActivityUtils.showToast(getContext(), R.string.emptyCommentsList);
                    else
                        toggleInComments();
                }
            }

            @Override
            public void onAddCommentClick(String text)
            {
                if (m_searchResultCommentsListener != null)
                    m_searchResultCommentsListener.onAddSearchResultCommentClick(text);
            }

            @Override
            public void onRelatedArticleClick(LNEArticle article)
            {
                // Only related articles that have HTML content are opened; showSearchResult makes
                // the clicked one the current result and reloads its comments and related list.
                if (article.hasHtmlContent())
                    showSearchResult(article);
                else
                    ActivityUtils.showToast(getContext(), R.string.emptyArticle);
            }

            @Override
            public void onRelatedArticlesErrorClick()
            {
                // Retries only when the current result maps to a real category, the same condition
                // showSearchResult uses for the first request.
                if (categoryIsReal())
                {
                    ActivityUtils.showToast(getContext(), R.string.reloadingRelatedAfterError);
                    m_requestQueue.processArticleRelated(m_currentSearchResult, getCategory(), LNEPreferences
                            .loadUser().userId, SearchLayout.this);
                }
            }
        });

        m_searchResultCommentsList.setHeaderAndFooterOnClickListener(new HeaderAndFooterOnClickListener()
        {

            @Override
            public void onHeaderClick()
            {
                // Moves the window back one page from the last received range, for example (21,
                // 40) to (1, 20).
                m_commentsRangeToLoad = new Point(m_searchResultCommentsRange.x - 20,
                        m_searchResultCommentsRange.y - 20);
                onCommentsRangeChanged();
            }

            @Override
            public void onFooterClick()
            {
                // Moves the window forward one page, for example (1, 20) to (21, 40).
                m_commentsRangeToLoad = new Point(m_searchResultCommentsRange.x + 20,
                        m_searchResultCommentsRange.y + 20);
                onCommentsRangeChanged();
            }
        });
    }

    private void toggleInComments()
    {
        m_articleAnimator.toggleInto(SearchResultAnimatorChild.ARTICLE_COMMENTS);
    }

    /**
     * The answer arrives in onArticleComments, which replaces the list and stores the new range.
     * If it fails, m_commentsRangeToLoad still holds this range for the retry.
     */
    private void onCommentsRangeChanged()
    {
        ActivityUtils.showToast(getContext(), R.string.commentsLoading);
        m_requestQueue.processArticleComments(m_currentSearchResult, LNEPreferences.loadUser().userId,
                m_commentsRangeToLoad, SearchLayout.this);
    }

    // Search

    public void setTitle(int titleResId)
    {
        // A resource id of 0 is not a valid resource, so the current title is kept.
        if (titleResId != 0)
            m_searchTitle.setText(titleResId);
    }

    public void setSearchLayoutListener(SearchLayoutListener listener)
    {
        m_searchLayoutListener = listener;
    }

    public void setContentListener(ContentListener listener)
    {
        // Only an ArticleContentViewListener is wired up; it gets both the share and favorite
        // clicks from result rows and the content view's events. Any other listener is only
        // logged.
        if (listener instanceof ArticleContentViewListener)
        {
            ArticleContentViewListener contentViewListener = (ArticleContentViewListener) listener;
            m_articleButtonsListener = contentViewListener;
            m_searchResultContent.setArticleContentListener(contentViewListener);
        }
        else // WIP
        {
            Log.w(getClass().getSimpleName(), "Newspaper search not implemented yet !");
        }
    }

    public void setSearchResultCommentsListener(SearchResultCommentsListener listener)
    {
        m_searchResultCommentsListener = listener;
    }

    public void setWebCategoriesList(List<LNEWebCategory> webCategoriesList)
    {
        m_webCategoriesList = webCategoriesList;
    }

    public void setSearchQuery(String query)
    {
        // A null query leaves the field unchanged; either way the view returns to the
        // search-button screen.
        if (query != null)
        {
            m_currentQuery = query;
            m_searchField.setQuery(m_currentQuery, false);
        }

        m_searchAnimator.swipeHorizontally(SearchAnimatorChild.SEARCH_BUTTON);
    }

    public String getSearchQuery()
    {
        // Reads the field itself rather than m_currentQuery.
        return m_searchField.getQuery().toString();
    }

    public void populateSearchResults(List<LNEArticle> resultsList, Point range_1Based, int searchTotal)
    {
        m_searchTotal = searchTotal;
        m_listWaitingWheel.setVisibility(View.GONE);

        // A range starting at 1 begins a new result set with a fresh list and adapter. Any other
        // start is treated as the next page: for example, (21, 40) is appended and only y becomes
        // 40.
        if (range_1Based.x == 1)
        {
            m_range_1Based = range_1Based;
            // Copied so that appending later pages does not change the caller's list.
            m_resultsList = new ArrayList<>(resultsList);

            ArticlesListAdapter adapter = new ArticlesListAdapter(getContext(), m_resultsList);

            adapter.setArticleClickListener(new ArticleClickListener()
            {

                @Override
                public void onContentClick(LNEArticle article)
                {
                    // The owner is told about the selection before the result screen opens.
                    if (m_searchLayoutListener != null)
                        m_searchLayoutListener.onResultSelected(article);

                    showSearchResult(article);
                }

                @Override
                public void onShareClick(LNEArticle article)
                {
                    if (m_articleButtonsListener != null)
                        m_articleButtonsListener.onShareClick(article);
                }

                @Override
                public void onFavoriteClick(LNEArticle article)
                {
                    if (m_articleButtonsListener != null)
                        m_articleButtonsListener.onFavoriteClick(article);
                }
            });

            m_searchResults.setAdapter(adapter);
        }
        else
        {
            // Changes y on the stored Point in place; x stays at the first page's start, so the
            // counter shows the whole loaded span.
            m_range_1Based.y = range_1Based.y;
            m_resultsList.addAll(resultsList);
            ((ArticlesListAdapter) m_searchResults.getAdapter()).notifyDataSetChanged();
        }

        if (searchTotal == 0)
            m_searchResultsTotal.setText("" + searchTotal);
        else
        {
            String currentResultsText;

            // The end is capped at the total. For example, range (1, 40) with a total of 35 shows
            // "1-35/35", and range (1, 1) shows "1/1".
            if (m_range_1Based.x != m_range_1Based.y)
                currentResultsText = "" + m_range_1Based.x + "-" + Math.min(m_range_1Based.y, searchTotal);
            else
                currentResultsText = "" + m_range_1Based.x; // Display only one number

            m_searchResultsTotal.setText(currentResultsText + "/" + searchTotal);
        }

        m_searchAnimator.swipeHorizontally(SearchAnimatorChild.RESULTS_LIST);
    }

    // Selected result

    public void showSearchResult(LNEArticle article)
    {
        // Resets the per-result state: the comments window goes back to (1, 20), and the comments
        // list goes to null, so comment clicks report "still loading" until an answer arrives.
        m_currentSearchResult = article;
        m_commentsRangeToLoad = new Point(1, 20);
        m_searchResultContent.setArticle(article);
        m_searchAnimator.swipeHorizontally(SearchAnimatorChild.SELECTED_RESULT);

        String userId = LNEPreferences.loadUser().userId;
        m_searchResultComments = null;

        // Press-review articles get no comments or related-articles requests, so their comments
        // list stays null.
        if (!article.isFromPressReview())
        {
            m_requestQueue.processArticleComments(m_currentSearchResult, userId, m_commentsRangeToLoad, this);

            boolean categoryIsReal = categoryIsReal();
            // The related section is enabled only for a real category, and the request is sent
            // only in that case.
            m_searchResultContent.enableRelatedArticles(categoryIsReal);

            if (categoryIsReal)
                m_requestQueue.processArticleRelated(m_currentSearchResult, getCategory(), userId, this);
        }
    }

    protected boolean categoryIsReal()
    {
        // A null category or the category with id "0" counts as not real.
        LNEWebCategory category = getCategory();

        if (category == null)
            return false;

        // Category "0" is not a real one
        return !category.id.equals("0");
    }

    private LNEWebCategory getCategory()
    {
        return m_currentSearchResult.findCategory(m_webCategoriesList);
    }

    // Articles list

    public void notifyDataSetChanged()
    {
        // getItemsAdapter unwraps any header/footer wrapper. It returns null before the first page
        // and after the search is closed, when the adapter is cleared.
        ArticlesListAdapter adapter = ((ArticlesListAdapter) m_searchResults.getItemsAdapter());

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    // Back

    public void onBackButtonClick()
    {
        // Steps back one level at a time: from comments to article content, then from the selected
        // result to the list, then from the list to the search button, and from there it clears
        // the results and asks the owner to close.
        if (m_articleAnimator.getDisplayedChild() != SearchResultAnimatorChild.ARTICLE_CONTENT)
        {
            m_articleAnimator.toggleOut(SearchResultAnimatorChild.ARTICLE_CONTENT);
        }
        else if (m_searchAnimator.getDisplayedChild() == SearchAnimatorChild.SELECTED_RESULT)
        {
            m_searchAnimator.swipeHorizontally(SearchAnimatorChild.RESULTS_LIST);
        }
        else if (m_searchAnimator.getDisplayedChild() == SearchAnimatorChild.RESULTS_LIST)
        {
            m_searchAnimator.swipeHorizontally(SearchAnimatorChild.SEARCH_BUTTON);
        }
        else
        {
            // Dropping the adapter releases the old results, so the next search builds a new
            // adapter on its first page.
            m_searchResults.setAdapter(null);

            if (m_searchLayoutListener != null)
                m_searchLayoutListener.closeSearch();
        }
    }

    // ArticleCommentsCallback implementation

    @Override
    public void onArticleCommentsFailure(LNEArticle article, Throwable throwable)
    {
        // Failures for an article that is no longer shown are ignored, so they cannot set the
        // retry flag for a different result.
        if (m_currentSearchResult != null && m_currentSearchResult.id.equals(article.id))
        {
            m_commentsFailure = true;
            ActivityUtils.showToast(getContext(), R.string.commentsFailure);
        }
    }

    @Override
    public void onArticleComments(LNEArticle article, Point range, List<LNEComment> comments)
    {
        if (m_currentSearchResult != null && m_currentSearchResult.id.equals(article.id))
        {
            // A successful answer clears any earlier failure, so the next comments click opens the
            // list instead of retrying.
            m_commentsFailure = false;
            m_searchResultComments = comments;
            m_searchResultCommentsRange = range;

            CommentCommons.populateCommentsList(getContext(), m_searchResultCommentsList, m_searchResultComments,
                    m_searchResultCommentsRange);
        }
    }

    // ArticleRelatedCallback implementation

    @Override
    public void onFavoriteRefresh(List<LNEArticle> favorites, List<LNEArticle> unfavorites)
    {
        LNEPreferences.saveFavorites(favorites, unfavorites);
    }

    @Override
    public final void onRelatedArticlesFailure(LNEArticle article, Throwable throwable)
    {
        if (m_currentSearchResult != null && m_currentSearchResult.id.equals(article.id))
        {
            // An LNE error code of 8 is shown as "no related articles"; any other failure gets the
            // generic related-failure message.
            int errorMessageId = WebServiceException.getLNEErrCode(throwable) == 8
                    ? R.string.noRelatedArticles
                    : R.string.relatedFailure;

            ActivityUtils.showToast(getContext(), errorMessageId);
            m_searchResultContent.onRelatedArticlesError(errorMessageId);
        }
    }

    @Override
    public final void onArticleRelated(LNEArticle article, List<LNEArticle> relatedArticles)
    {
        if (m_currentSearchResult != null && m_currentSearchResult.id.equals(article.id))
        {
            // Applies the stored favorite flags to the related articles before they are displayed.
            LNEPreferences.applyWebFavoritism(relatedArticles);
            m_searchResultContent.populateRelatedList(relatedArticles);
        }
    }

    // Constants

    private static class SearchAnimatorChild
    {
        /**
         * Child indices of m_searchAnimator; they are compared with getDisplayedChild, so they
         * follow the order of its children in the layout.
         */
        private static final int SEARCH_BUTTON = 0;
        private static final int RESULTS_LIST = 1;
        private static final int SELECTED_RESULT = 2;
    }

    private static class SearchResultAnimatorChild
    {
        /**
         * Child indices of m_articleAnimator, in the order of its children in the layout.
         */
        private static final int ARTICLE_CONTENT = 0;
        private static final int ARTICLE_COMMENTS = 1;
    }
}
