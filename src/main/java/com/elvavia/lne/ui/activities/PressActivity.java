/*
 * Adds press-review article search to an articles screen, keeping the query, reported total,
 * loaded 1-based range and accumulated results in static fields so they outlive a single activity
 * instance. startFlow either restores that search state, re-querying only when results were
 * dropped, or hands off to the subclass's startPressFlow. querySearch asks for items 1 to 20,
 * queryNextResultsPage asks for the next 20, and onSearchResult replaces state for a first page or
 * appends for later ones before repopulating. closeSearch, onFinish and a search failure clear the
 * query, so the next startFlow takes the normal press path.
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
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.classic.callbacks.ArticlesSearchCallback;

import java.util.List;

public abstract class PressActivity extends ArticlesActivity implements ArticlesSearchCallback {

	@Override
	protected final Tab getTab() {
		return Tab.PRESS_REVIEW;
	}

	@Override
	protected final int getSearchTitle() {
		return R.string.pressReviewSearch;
	}

	/**
	 * A non-null query is what makes startFlow and refresh treat the screen as being in search
	 * mode.
	 */
	private static String s_searchQuery;
	/**
	 * Total reported by the last result; -1 before any result arrives, and 0 triggers the
	 * empty-list toast.
	 */
	private static int s_searchResutsTotal = -1;
	/**
	 * x is the first and y the last 1-based index loaded; y grows as pages are appended, e.g.
	 * (1,20) becomes (1,40).
	 */
	private static Point s_searchRange_1Based;
	private static List<LNEArticle> s_searchResults;

	private static LNEArticle s_selectedSearchResult;

	/**
	 * Static entry point that drops the saved query, range, results and selection without needing
	 * an instance.
	 */
	public static void clearPressStaticData() {
		s_searchQuery = null;
		s_searchRange_1Based = null;
		s_searchResults = null;
		s_selectedSearchResult = null;
	}

	@Override
	@CallSuper
	protected void onFinish() {
		s_searchQuery = null;
		s_searchResutsTotal = -1;
		s_searchRange_1Based = null;
		s_searchResults = null;
		s_selectedSearchResult = null;
	}

	@Override
	protected final void startFlow() {
		// In search mode the first page is re-requested when results are missing (e.g. after
		// refresh); otherwise the saved list and range are redrawn and any selected article
		// reopened.
		if (s_searchQuery != null) {
			setBasePanel(BasePanel.SEARCH);
			setSearchQuery(s_searchQuery);
			if (s_searchResults == null) {
				launchSearch(new Point(1, 20));
			} else {
				populatePressSearchResults(s_searchResults, s_searchRange_1Based);
				if (s_selectedSearchResult != null) {
					showSearchResult(s_selectedSearchResult);
				}
				showWaitingView(false);
			}
		} else {
			startPressFlow();
		}
		invalidateOptionsMenu();
	}

	protected abstract void startPressFlow();

	private void launchSearch(Point p_range1based) {
		processPressArticlesSearch(s_searchQuery, p_range1based, this);
		// Only a first page blocks the screen with the waiting view; later pages load behind the
		// visible list.
		if (p_range1based.x == 1)
			showWaitingView(true, R.string.searching);
	}

	private void populatePressSearchResults(List<LNEArticle> p_articles, Point p_range1based) {
		super.populateSearchResults(p_articles, p_range1based, s_searchResutsTotal);
		if (s_searchResutsTotal == 0) ActivityUtils.showToast(this, R.string.emptyArticlesList);
	}

	@Override
	protected final void refresh() {
		// A refresh in search mode drops the cached results but keeps the query, so startFlow
		// re-runs it from index 1.
		if (s_searchQuery != null) {
			clearArticlesSearchResults();
			startFlow();
		} else {
			defaultRefresh();
		}
	}

	protected abstract void defaultRefresh();

	private void clearArticlesSearch() {
		s_searchQuery = null;
		s_searchResutsTotal = -1;
		s_searchRange_1Based = null;
		s_searchResults = null;
	}

	private void clearArticlesSearchResults() {
		s_searchResults = null;
	}

	@Override
	@CallSuper
	protected void onArticleFavoriteStateChanged(LNEArticle p_article) {
		super.onArticleFavoriteStateChanged(p_article);
		if (s_searchResults != null)
			for (LNEArticle a : s_searchResults)
				if (a.id.equals(p_article.id)) {
					a.favorite = p_article.favorite;
					break;
				}
	}

	@Override
	public void closeSearch() {
		clearArticlesSearch();
		setBasePanel(BasePanel.DEFAULT);
	}

	@Override
	public void querySearch(String p_query) {
		super.querySearch(p_query);
		ActivityUtils.hideKeyboard(this);
		clearArticlesSearchResults();
		s_searchQuery = p_query;
		launchSearch(new Point(1, 20));
	}

	@Override
	public void queryNextResultsPage() {
		// Requests the 20 items after the last loaded index, e.g. a loaded range (1,20) asks for
		// (21,40); it reads s_searchRange_1Based, so a first page must already have arrived.
		launchSearch(new Point(s_searchRange_1Based.y + 1, s_searchRange_1Based.y + 20));
	}

	@Override
	public void onResultSelected(SearchableItem p_result) {
		s_selectedSearchResult = (LNEArticle) p_result;

	}

	@Override
	public void onSearchFailure(Throwable p_t) {
		// Clearing the query makes the next startFlow or refresh take the non-search path.
		s_searchQuery = null;
		ActivityUtils.showErrorWarningDialog(this, R.string.pressReviewErrorTitle, R.string.searchFailure, p_t);
		showWaitingView(false);
	}

	@Override
	public void onSearchResult(int p_resutsTotal, Point p_range1based, List<LNEArticle> p_searchResults) {
		// A later page whose earlier pages were dropped by a refresh or close is ignored.
		if (p_range1based.x != 1 && (s_searchResults == null || s_searchRange_1Based == null)) return;

		// Favorite flags from preferences are applied before the page is stored and shown.
		LNEPreferences.applyPressFavoritism(p_searchResults);

		// preserve others search page results
		s_searchResutsTotal = p_resutsTotal;
		// A first page replaces the stored range and list; a later page moves the range end in
		// place and appends, so the stored list grows across pages while only the new page is
		// passed on for display.
		if (p_range1based.x == 1) {
			s_searchRange_1Based = p_range1based;
			s_searchResults = p_searchResults;
		} else {
			s_searchRange_1Based.y = p_range1based.y;
			s_searchResults.addAll(p_searchResults);
		}

		populatePressSearchResults(p_searchResults, p_range1based);
		showWaitingView(false);
	}
}
