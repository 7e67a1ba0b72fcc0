/*
 * Adds website article search to the articles activity, keeping the query, loaded pages, result
 * total and chosen result in static fields so they outlive any one activity instance. startFlow
 * restores a cached search into the search panel, requests the first page when none is loaded, or
 * hands control to the subclass's startWebFlow when no query is set. Pages are requested
 * ARTICLES_PER_PAGE at a time through launchSearch, and onSearchResult either replaces the cache
 * (a range starting at 1) or appends to it. clearArticlesSearch resets the query state, while
 * clearWebStaticData also drops the cached result list.
 */
package com.elvavia.lne.ui.activities;

import android.graphics.Point;
import android.support.annotation.CallSuper;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.SearchableItem;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.enums.BasePanel;
import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.listeners.SearchResultCommentsListener;
import com.elvavia.lne.ui.listeners.WebContentListener;
import com.elvavia.lne.ui.views.articles.ArticleContentView;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.classic.callbacks.AddCommentCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleCommentsCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleRelatedCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticlesSearchCallback;

import java.util.List;

public abstract class WebActivity extends ArticlesAndPlusActivity implements 
														ArticlesSearchCallback, ArticleCommentsCallback, 
														WebContentListener, ArticleRelatedCallback, 
														AddCommentCallback, SearchResultCommentsListener{
	
	//Static
	protected static final int ARTICLES_PER_PAGE = 20;
	
	//Static
	private static String s_searchQuery;
    /**
     * Inclusive 1-based range of all results loaded so far, x being the first and y the last; null
     * until a first page arrives or after a clear.
     */
    private static Point s_searchRange_1Based;
    /**
     * All loaded pages in order: the first page's list is kept and later pages are appended to it.
     */
    private static List<LNEArticle> s_searchResults;
    /**
     * Total reported by the latest result; zero makes populateWebSearchResults show the empty-list
     * toast.
     */
    private static int s_searchResutsTotal;
    private static LNEArticle s_selectedSearchResult;

	//Views
	private ArticleContentView m_webArticleContent;
	
    @CallSuper
    @Override
    protected void initViews(){
    	super.initViews();
    	m_webArticleContent = (ArticleContentView) findViewById(R.id.webArticleContent);
    }
    
    @CallSuper
    @Override
    protected void initListeners() {
    	super.initListeners();
    	m_webArticleContent.setWebContentListener(this);
    	m_webArticleContent.setArticleContentListener(this);
    	setSearchResultCommentsListener(this);
    }
    
    @Override
    protected final ArticleContentView getArticleContentView() {
    	return m_webArticleContent;
    }
    
	protected abstract void startWebFlow();
    
    @Override
    protected final void startFlow(){
    	if(s_searchQuery != null){
    		setBasePanel(BasePanel.SEARCH);
    		setSearchQuery(s_searchQuery);
    		// A null range means no page of this query has arrived, for instance right after
    		// querySearch, so results 1..20 are requested again.
    		if(s_searchResults == null || s_searchRange_1Based == null) launchSearch(new Point(1, ARTICLES_PER_PAGE));
    		else{
    			populateWebSearchResults(s_searchResults, s_searchRange_1Based);
    			if(s_selectedSearchResult != null) showSearchResult(s_selectedSearchResult);
    			showWaitingView(false);
    		}
    	}else startWebFlow();
    	invalidateOptionsMenu();
    }

	@Override
	protected void showArticleContent(LNEArticle article){
		m_webArticleContent.setArticle(article);
		m_webArticleContent.enableRelatedArticles(categoryIsReal());
	}
    
    private void populateWebSearchResults(List<LNEArticle> searchResults, Point searchRange){
    	super.populateSearchResults(searchResults, searchRange, s_searchResutsTotal);
    	if(s_searchResutsTotal == 0) ActivityUtils.showToast(this, R.string.emptyArticlesList);
    }
	
    @CallSuper
    @Override
    protected void onArticleFavoriteStateChanged(LNEArticle applyingArticle) {
    	super.onArticleFavoriteStateChanged(applyingArticle);
    	// Keeps cached search results in step with a favorite toggled elsewhere, matching by id
    	// and stopping at the first match.
    	if(s_searchResults == null) return;
		for(LNEArticle result : s_searchResults){
			if(result.id.equals(applyingArticle.id)){
				result.favorite = applyingArticle.favorite;
				break;
			}
		}
    }
    
    private void launchSearch(Point searchRange){
    	processWebSiteArticlesSearch(s_searchQuery, searchRange, this);
    	// Only a first page blocks the screen; later pages load without the waiting view.
    	if(searchRange.x == 1) showWaitingView(true, R.string.searching);
    }
    
    /**
     * Leaves s_searchResults in place; the next first-page result replaces it, and a null range
     * makes startFlow request again.
     */
    protected final void clearArticlesSearch(){
    	s_searchQuery = null;
    	s_searchRange_1Based = null;
    	s_selectedSearchResult = null;
    	clearCommentsList();
    }
	
    @Override
	public final void  closeSearch(){
    	clearArticlesSearch();
		setBasePanel(BasePanel.DEFAULT);
	}
	
    @Override
	public final void querySearch(String searchQuery){
		super.querySearch(searchQuery);
		ActivityUtils.hideKeyboard(this);
		clearArticlesSearch();
    	s_searchQuery = searchQuery;
		launchSearch(new Point(1, ARTICLES_PER_PAGE));
	}

    @Override
    public final void queryNextResultsPage() {
    	// With 1..20 loaded this asks for 21..40; it needs a loaded first page, since the range is
    	// read without a null check.
    	Point nextPageRange = new Point(s_searchRange_1Based.y + 1,
    									s_searchRange_1Based.y + ARTICLES_PER_PAGE);
    	launchSearch(nextPageRange);
    }
	
    @Override
    public final void onResultSelected(SearchableItem searchResult) {
    	s_selectedSearchResult = (LNEArticle) searchResult;
    }
    
	/**
	 * Implements abstract method from {@link ArticlesSearchCallback}
	 */
	@Override
	public final void onSearchFailure(Throwable e) {
		// Dropping the query makes the next startFlow go to startWebFlow instead of restoring the
		// failed search.
		s_searchQuery = null;
		ActivityUtils.showErrorWarningDialog(this, R.string.webSiteErrorTitle, R.string.searchFailure, e);
		showWaitingView(false);
	}

	/**
	 * Implements abstract method from {@link ArticlesSearchCallback}
	 */
	@Override
	public final void onSearchResult(int totalResults, Point searchRange, List<LNEArticle> searchedArticles) {
		// Favorite flags are applied even to a page that is then discarded.
		LNEPreferences.applyWebFavoritism(searchedArticles);
		// A later page whose search was closed or replaced has no range to extend.
		if(searchRange.x != 1 && s_searchRange_1Based == null) return;
		s_searchResutsTotal = totalResults;
		if(searchRange.x == 1){
			s_searchRange_1Based = searchRange;
			s_searchResults = searchedArticles;
		}else{
			// For a second page, searchRange 21..40 raises y from 20 to 40 and its articles are
			// appended.
			s_searchRange_1Based.y = searchRange.y;
			s_searchResults.addAll(searchedArticles);
		}
		// Only the newly arrived page and its range are passed on, not the whole cache.
		populateWebSearchResults(searchedArticles, searchRange);
        showWaitingView(false);
	}
	
	@Override
	public void onAddSearchResultCommentClick(String commentText) {
		onAddCommentClick(commentText);
	}
	
	@CallSuper
	@Override
	protected void onFinish() {
		clearArticlesSearch();
		clearCurrentArticle();
	}
	
    @Override
    protected int getSearchTitle(){
    	return R.string.webSiteSearch;
    }
    
    @Override
    protected Tab getTab() {
    	return Tab.WEBSITE;
    }
	
	/**
	 * Unlike clearArticlesSearch, this also drops the cached results, so a later startFlow has
	 * nothing to restore.
	 */
	static void clearWebStaticData(){
		s_searchQuery = null;
		s_searchRange_1Based = null;
		s_searchResults = null;
		s_selectedSearchResult = null;
	}
}
