/*
 * Runs a web-site browsing screen whose slide animator shows one of three panels: a vertical
 * category list, a paged article list for the chosen category, or one article's content.
 * Categories and article pages come through the web-service callbacks this class implements. Each
 * success is saved to preferences, and each failure offers a retry or, when saved data exists, an
 * offline fallback. The category list, the current category, the loaded articles and their 1-based
 * range live in static fields, so they outlive one activity instance until clearWebSiteStaticData
 * resets them. Articles load twenty at a time as the list reaches its end, and horizontal drags on
 * the list or the article step to the neighbouring category or article.
 */
package com.elvavia.lne.ui.activities;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.ArticlesListAdapter;
import com.elvavia.lne.ui.adapters.CategoriesHorizontalAdapter;
import com.elvavia.lne.ui.adapters.CategoriesVerticalAdapter;
import com.elvavia.lne.ui.enums.BasePanel;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.listeners.OnBackButtonClickListener;
import com.elvavia.lne.ui.listeners.OnCategoryClickListener;
import com.elvavia.lne.ui.listeners.WebContentListener;
import com.elvavia.lne.ui.views.SegmentedListView;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.classic.callbacks.AddCommentCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleCommentsCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleRelatedCallback;
import com.elvavia.lne.webservices.classic.callbacks.CategoryArticlesCallback;
import com.elvavia.lne.webservices.classic.callbacks.WebSiteCategoriesCallback;

import java.util.List;

public class WebSiteActivity extends WebActivity implements WebSiteCategoriesCallback, CategoryArticlesCallback,
		ArticleCommentsCallback, ArticleRelatedCallback, AddCommentCallback, WebContentListener {

	/**
	 * Child indices of the animator, compared with its displayed child to choose swipe behaviour,
	 * back handling, page tags and bundles.
	 */
	private static final class WebSiteAnimatorChild {
		private static final int CATEGORIES_VERTICAL_LIST = 0;
		private static final int ARTICLES_LIST = 1;
		private static final int ARTICLE_CONTENT = 2;
	}

	/**
	 * Set to true when the user picks an offline choice after a failure, and back to false on
	 * every successful categories or articles result.
	 */
	private static boolean s_workingOffline;
	private static List<LNEWebCategory> s_categoriesList;
	private static LNEWebCategory s_currentCategory;
	private CustomSlideAnimator m_webSiteAnimator;
	private ListView m_categoriesVerticalList;
	private RecyclerView m_categoriesHorizontalList;
	private CategoriesHorizontalAdapter m_categoriesHorizontalAdapter;
	private SegmentedListView m_webSiteArticlesList;
	private View m_listWaitingWheel;
	/**
	 * Category to reselect after refresh(); while it is non-null, onCategoryArticlesAddRange skips
	 * saved articles so the page comes from the network. Any articles result and any categories or
	 * articles failure clear it.
	 */
	private LNEWebCategory m_categoryToRefresh;
	private GestureDetectorCompat m_gestureDetector;
	/**
	 * Articles loaded so far for s_currentCategory, in list order; swipes on the article panel
	 * move only within this list.
	 */
	private static List<LNEArticle> s_articlesInRangeForCategory;
	/**
	 * Inclusive range of loaded articles: x stays at the first page's start and y grows as pages
	 * are appended, e.g. (1,20) becomes (1,40) after one more page.
	 */
	private static Point s_range_1based; // x = min ; y = max
	/**
	 * True while the vertical category panel is the target panel; setCategory sets it back to
	 * false.
	 */
	private boolean m_showingVerticalCategoriesList;

	/**
	 * After this reset, the next startWebFlow finds no categories and fetches them again; instance
	 * fields are left untouched.
	 */
	static void clearWebSiteStaticData() {
		s_workingOffline = false;
		s_categoriesList = null;
		s_currentCategory = null;
		s_articlesInRangeForCategory = null;
		s_range_1based = null;
	}

	@Override
	protected void initData(NavigationDestination ndest) {
		// The sectors destination opens on the vertical category list; any other destination opens
		// a category's article list directly.
		if (ndest == NavigationDestination.WebSite_SECTORS) {
			m_showingVerticalCategoriesList = true;
		} else {
			m_showingVerticalCategoriesList = false;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		m_webSiteAnimator = (CustomSlideAnimator) findViewById(R.id.webSiteAnimator);
		m_categoriesVerticalList = (ListView) findViewById(R.id.categoriesVerticalList);
		m_categoriesHorizontalList = (RecyclerView) findViewById(R.id.categoriesHorizontalList);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		m_categoriesHorizontalList.setLayoutManager(linearLayoutManager);
		m_webSiteArticlesList = (SegmentedListView) findViewById(R.id.webSiteArticlesList);
		m_listWaitingWheel = findViewById(R.id.listWaitingWheel);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		m_categoriesVerticalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes s_categoriesList directly, since populateCatagoriesList
				// builds the vertical adapter from that same list.
				setCategory(s_categoriesList.get(position), true);
			}
		});
		m_webSiteArticlesList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Nothing to do
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Requests the next page only when the last row is visible, the list is non-empty,
				// the footer wheel is hidden (no page load in flight) and the server total is
				// known and not yet reached. Example: range (1,20) with 45 total gives (21,40),
				// then (41,60).
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
						&& m_listWaitingWheel.getVisibility() == View.GONE && s_currentCategory.totalArticles != null
						&& s_range_1based.y < s_currentCategory.totalArticles) {
					Point rangeToAdd = new Point(s_range_1based.y + 1, s_range_1based.y + 20);
					onCategoryArticlesAddRange(rangeToAdd);
				}
			}
		});
		// On the article list a swipe moves to the next or previous category; on the article panel
		// it moves to the next or previous loaded article. The vertical list ignores swipes.
		SwipeEventListener swipeListener = new SwipeEventListener() {
			@Override
			public void onSwipeLeft() {
				if (m_webSiteAnimator.getDisplayedChild() == WebSiteAnimatorChild.CATEGORIES_VERTICAL_LIST) {
					// Nothing to do
				} else if (m_webSiteAnimator.getDisplayedChild() == WebSiteAnimatorChild.ARTICLES_LIST) {
					int currentCategoryIndex = m_categoriesHorizontalAdapter.getSelectedPosition();
					// Stops at the last category; there is no wrap-around.
					if (currentCategoryIndex < (s_categoriesList.size() - 1)) {
						setCategory(s_categoriesList.get(currentCategoryIndex + 1), true);
					}
				} else if (m_webSiteAnimator.getDisplayedChild() == WebSiteAnimatorChild.ARTICLE_CONTENT) {
					int currentArticleIndex = getArticleIndex(getCurrentArticle());
					// An index of -1 means the open article is not among the loaded ones, so
					// nothing happens; the last loaded article does not trigger loading another
					// page.
					if (currentArticleIndex >= 0 && currentArticleIndex < s_articlesInRangeForCategory.size() - 1) {
						// The old article is cleared before the neighbour is set and drawn.
						clearCurrentArticle();
						setCurrentArticle(s_articlesInRangeForCategory.get(currentArticleIndex + 1));
						populateArticleAndPlus();
					}
				}
			}
			@Override
			public void onSwipeRight() {
				if (m_webSiteAnimator.getDisplayedChild() == WebSiteAnimatorChild.CATEGORIES_VERTICAL_LIST) {
					// Nothing to do
				} else if (m_webSiteAnimator.getDisplayedChild() == WebSiteAnimatorChild.ARTICLES_LIST) {
					int currentCategoryIndex = m_categoriesHorizontalAdapter.getSelectedPosition();
					if (currentCategoryIndex > 0) {
						setCategory(s_categoriesList.get(currentCategoryIndex - 1), true);
					}
				} else if (m_webSiteAnimator.getDisplayedChild() == WebSiteAnimatorChild.ARTICLE_CONTENT) {
					int currentArticleIndex = getArticleIndex(getCurrentArticle());
					// The > 0 test also rejects -1, an article not found in the loaded list.
					if (currentArticleIndex > 0) {
						clearCurrentArticle();
						setCurrentArticle(s_articlesInRangeForCategory.get(currentArticleIndex - 1));
						populateArticleAndPlus();
					}
				}
			}
			// Linear search by equals; returns the first match or -1.
			private int getArticleIndex(final LNEArticle article) {
				int articleIndex = -1;
				for (int i = 0; i < s_articlesInRangeForCategory.size(); i++) {
					if (s_articlesInRangeForCategory.get(i).equals(article)) {
						articleIndex = i;
						break;
					}
				}
				return articleIndex;
			}
		};
		SwipeEventDetector swipeEventDetector = new SwipeEventDetector();
		swipeEventDetector.setSwipeEventListener(swipeListener);
		m_gestureDetector = new GestureDetectorCompat(this, swipeEventDetector);
		// One listener is shared by the article list and the article view; it returns the
		// detector's result, so an event is consumed only when a swipe was recognised.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return m_gestureDetector.onTouchEvent(event);
			}
		};
		m_webSiteArticlesList.setTouchInterceptor(touchListener);
		getArticleContentView().setTouchInterceptor(touchListener);
	}

	@Override
	protected LNEWebCategory getCategory() {
		return s_currentCategory;
	}

	@Override
	protected void swipeToArticle() {
		// After showing the article, an inner back handler is installed: back first closes the
		// comments, then returns to the article list.
		swipeToChild(WebSiteAnimatorChild.ARTICLE_CONTENT);
		activateInnerBackHistory(new OnBackButtonClickListener() {
			@Override
			public void onBackButtonClick() {
				if (displayingComments()) {
					toggleOutComments();
				} else if (m_webSiteAnimator.getDisplayedChild() == WebSiteAnimatorChild.ARTICLE_CONTENT) {
					showArticlesList();
				}
			}
		});
	}

	/**
	 * Clears the article, closes the comments, slides back to the list, drops the inner back
	 * handler and rebuilds the options menu for the list state.
	 */
	private void showArticlesList() {
		clearCurrentArticle();
		if (displayingComments()) {
			toggleOutComments();
		}
		swipeToChild(WebSiteAnimatorChild.ARTICLES_LIST);
		deactivateInnerBackHistory();
		invalidateOptionsMenu();
	}

	/**
	 * A saved page is used unless a refresh is pending; otherwise the page is fetched, with a
	 * full-screen wait for the first page and the footer wheel for later ones. The footer wheel
	 * also blocks the scroll listener from asking again.
	 */
	private void onCategoryArticlesAddRange(final Point rangeToAdd) {
		List<LNEArticle> savedArticles = null;
		if (m_categoryToRefresh == null) {
			savedArticles = LNEPreferences.loadWebCategoryArticles(s_currentCategory, rangeToAdd);
		}
		if (savedArticles != null) {
			applyCategoryArticles(rangeToAdd, savedArticles);
		} else {
			if (rangeToAdd.x == 1) {
				showWaitingView(true, R.string.loadingArticles);
			} else {
				m_listWaitingWheel.setVisibility(View.VISIBLE);
			}
			processCategoryArticles(s_currentCategory, rangeToAdd, this);
		}
	}

	@Override
	protected void startWebFlow() {
		setBasePanel(BasePanel.DEFAULT);
		setCategoriesListsVisibility();
		if (s_categoriesList != null) {
			setSearchWebCategoriesList(s_categoriesList);
			populateCatagoriesList(false);
			if (getCurrentArticle() != null) {
				populateArticleAndPlus();
			}
			// In vertical mode populateCatagoriesList selects no category, so no article result
			// would hide the waiting view; it is hidden here instead.
			if (m_showingVerticalCategoriesList) {
				showWaitingView(false);
			}
		} else {
			showWaitingView(true, R.string.loadingCategories);
			processWebSiteCategories(this);
		}
	}

	private void setCategoriesListsVisibility() {
		if (m_showingVerticalCategoriesList) {
			swipeToChild(WebSiteAnimatorChild.CATEGORIES_VERTICAL_LIST);
		} else  {
			swipeToChild(WebSiteAnimatorChild.ARTICLES_LIST);
		}
	}

	/**
	 * Each panel change is followed by notifyAZMEPage.
	 */
	private void swipeToChild(final int childIndex) {
		m_webSiteAnimator.swipeHorizontally(childIndex);
		notifyAZMEPage();
	}

	@Override
	protected void refresh() {
		m_categoryToRefresh = s_currentCategory;
		clearCategoriesList();
		startFlow();
	}

	@Override
	protected void onArticleFavoriteStateChanged(LNEArticle article) {
		// Copies the new favourite flag onto the loaded article with the same id, then redraws the
		// list; this is skipped when nothing is loaded.
		super.onArticleFavoriteStateChanged(article);
		if (s_articlesInRangeForCategory != null) {
			for (LNEArticle inRangeArticle : s_articlesInRangeForCategory) {
				if (inRangeArticle.id.equals(article.id)) {
					inRangeArticle.favorite = article.favorite;
					break;
				}
			}
			((ArticlesListAdapter) m_webSiteArticlesList.getItemsAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected boolean handleNavigationDestination(NavigationDestination ndest) {
		switch (ndest) {
			// Selects the first category unless it is already current; before categories are
			// loaded it only closes the drawer.
			case WebSite_HOME:
				if (s_categoriesList != null) {
					LNEWebCategory webCat = s_categoriesList.get(0);
					if (!webCat.equals(s_currentCategory)) {
						setCategory(webCat, true);
					}
				}
				closeNavigationDrawer();
				return true;
			case WebSite_SECTORS:
				// Drops the category and the open article, then shows the vertical list.
				clearCategory(true);
				m_showingVerticalCategoriesList = true;
				setCategoriesListsVisibility();
				closeNavigationDrawer();
				return true;
			default:
				return false;
		}
	}

	private void clearCategoriesList() {
		s_categoriesList = null;
		setSearchWebCategoriesList(null);
		clearCategory(true);
	}

	/**
	 * Resets the per-category static state and detaches the list adapter, so a later
	 * applyCategoryArticles sees a null range and treats its page as the first one.
	 */
	private void clearCategory(final boolean clearArticle) {
		s_currentCategory = null;
		s_articlesInRangeForCategory = null;
		s_range_1based = null;
		m_webSiteArticlesList.setAdapter(null);
		if (clearArticle) {
			clearCurrentArticle();
		}
	}

	/**
	 * Both adapters are built from the same list. In article-list mode this picks the refresh
	 * target if the new list still contains it, or else the first entry, so the list needs at
	 * least one category.
	 */
	private void populateCatagoriesList(final boolean clearArticle) {
		m_categoriesHorizontalAdapter = new CategoriesHorizontalAdapter(s_categoriesList);
		m_categoriesHorizontalAdapter.setOnCategoryClickListener(new OnCategoryClickListener() {
			@Override
			public void onCategoryClick(final LNEWebCategory webCategory) {
				if (!webCategory.equals(s_currentCategory)) {
					setCategory(webCategory, true);
				}
			}
		});
		m_categoriesHorizontalList.setAdapter(m_categoriesHorizontalAdapter);
		CategoriesVerticalAdapter verticalAdapter = new CategoriesVerticalAdapter(this, s_categoriesList);
		m_categoriesVerticalList.setAdapter(verticalAdapter);
		if (!m_showingVerticalCategoriesList) {
			if (m_categoryToRefresh != null && s_categoriesList.contains(m_categoryToRefresh)) {
				setCategory(m_categoryToRefresh, clearArticle);
			} else {
				setCategory(s_categoriesList.get(0), clearArticle);
			}
		}
	}

	/**
	 * The old category state is cleared before the new category is assigned, so the (1,20) request
	 * starts a fresh list. The horizontal row is then selected and scrolled to the category's
	 * index.
	 */
	private void setCategory(final LNEWebCategory webCategory, final boolean clearArticle) {
		if (displayingComments()) {
			toggleOutComments();
		}
		m_showingVerticalCategoriesList = false;
		setCategoriesListsVisibility();
		clearCategory(clearArticle);
		s_currentCategory = webCategory;
		int index = s_categoriesList.indexOf(s_currentCategory);
		m_categoriesHorizontalAdapter.setSelectedPosition(index);
		m_categoriesHorizontalList.scrollToPosition(index);
		onCategoryArticlesAddRange(new Point(1, 20));
	}

	private void populateCategoryArticlesList() {
		ArticlesListAdapter adapter = new ArticlesListAdapter(this, s_articlesInRangeForCategory);
		// The first row is emphasised only when the list starts at article 1.
		adapter.setEmphasizeFirst(s_range_1based.x == 1);
		adapter.forceCategory(s_currentCategory.title);
		adapter.setArticleClickListener(this);
		m_webSiteArticlesList.setAdapter(adapter);
		// Emptiness uses the server total when it is known, and otherwise whether the first page
		// came back empty.
		boolean articlesExist = s_currentCategory.totalArticles != null ? s_currentCategory.totalArticles != 0 : !s_articlesInRangeForCategory.isEmpty();
		if (!articlesExist) {
			ActivityUtils.showToast(this, R.string.emptyArticlesList);
		}
	}

	@Override
	protected String getDefaultAZMEPageTag() {
		// Maps the displayed panel to a page tag; the article panel reports comments separately
		// from content.
		switch (m_webSiteAnimator.getDisplayedChild()) {
			case WebSiteAnimatorChild.CATEGORIES_VERTICAL_LIST:
				return "WEB_CATEGORIES_LIST";
			case WebSiteAnimatorChild.ARTICLES_LIST:
				return "WEB_CATEGORY_ARTICLES_LIST";
			case WebSiteAnimatorChild.ARTICLE_CONTENT:
				return displayingComments() ? "ARTICLE_COMMENTS" : "ARTICLE_CONTENT";
			default:
				throw new IllegalStateException(getLogTag() + " has no page set !");
		}
	}

	@Override
	protected Bundle getDefaultAZMEBundle() {
		switch (m_webSiteAnimator.getDisplayedChild()) {
			case WebSiteAnimatorChild.CATEGORIES_VERTICAL_LIST:
				return null;
			case WebSiteAnimatorChild.ARTICLES_LIST:
				return s_currentCategory != null ? s_currentCategory.toAZMEBundle() : null;
			case WebSiteAnimatorChild.ARTICLE_CONTENT:
				if (getCurrentArticle() != null) {
					// The article bundle carries whether the user has access, as queryAccess
					// reports it.
					boolean userAccess = queryAccess(getCurrentArticle());
					return getCurrentArticle().toAZMEBundle(userAccess);
				}
				return null;
			default:
				throw new IllegalStateException(getLogTag() + " has no page set !");
		}
	}

	@Override
	public void onWebSiteCategoriesFailure(Throwable throwable) {
		m_categoryToRefresh = null;
		OnClickListener tryAgainAction = new OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				showWaitingView(true, R.string.loadingCategories);
				processWebSiteCategories(WebSiteActivity.this);
			}
		};
		Pair<Integer, OnClickListener> tryAgainTuple = new Pair<Integer, OnClickListener>(R.string.tryAgain, tryAgainAction);
		final List<LNEWebCategory> savedCategories = LNEPreferences.loadWebCategories();
		Pair<Integer, OnClickListener> workOfflineTuple = null;
		if (savedCategories != null) {
			OnClickListener workOfflineAction = new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					s_workingOffline = true;
					s_categoriesList = savedCategories;
					setSearchWebCategoriesList(savedCategories);
					populateCatagoriesList(true);
				}
			};
			workOfflineTuple = new Pair<Integer, OnClickListener>(R.string.stayOffline, workOfflineAction);
		}

		showWaitingView(false);
		ActivityUtils.showErrorChoiceDialog(this, R.string.webSiteErrorTitle, R.string.categoriesGatheringFailure, throwable, tryAgainTuple, workOfflineTuple, android.R.string.cancel);
	}

	@Override
	public void onWebSiteCategories(List<LNEWebCategory> webCategoriesList) {
		s_workingOffline = false;
		s_categoriesList = webCategoriesList;
		LNEPreferences.saveWebCategories(webCategoriesList);
		setSearchWebCategoriesList(webCategoriesList);
		populateCatagoriesList(true);
		if (m_showingVerticalCategoriesList) {
			showWaitingView(false);
		}
	}

	@Override
	public void onCategoryArticlesFailure(final LNEWebCategory category, final Point range_1based, Throwable throwable) {
		m_categoryToRefresh = null;
		showWaitingView(false);
		m_listWaitingWheel.setVisibility(View.GONE);
		if (getBasePanel() == BasePanel.DEFAULT) {
			OnClickListener tryAgainAction = new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					if (range_1based.x == 1) {
						showWaitingView(true, R.string.loadingArticles);
					} else {
						m_listWaitingWheel.setVisibility(View.VISIBLE);
					}
					processCategoryArticles(s_currentCategory, range_1based, WebSiteActivity.this);
				}
			};
			Pair<Integer, OnClickListener> tryAgainTuple = new Pair<Integer, OnClickListener>(R.string.tryAgain, tryAgainAction);
			final Point startRange = new Point(1, 20);
			final List<LNEArticle> savedArticles = LNEPreferences.loadWebCategoryArticles(s_currentCategory, startRange);
			Pair<Integer, OnClickListener> workOfflineTuple = null;
			// The offline choice is offered only when the first page failed and a saved first page
			// exists for the current category; choosing it applies that saved page.
			if (range_1based.x == 1 && savedArticles != null) {
				OnClickListener workOfflineAction = new OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						s_workingOffline = true;
						applyCategoryArticles(startRange, savedArticles);
					}
				};
				workOfflineTuple = new Pair<Integer, OnClickListener>(R.string.stayOffline, workOfflineAction);
			}

			ActivityUtils.showErrorChoiceDialog(this, R.string.webSiteErrorTitle, R.string.articlesGatheringFailed, throwable,
					tryAgainTuple, workOfflineTuple, android.R.string.cancel);
		}
	}

	@Override
	public void onCategoryArticles(LNEWebCategory category, Point range_1based, List<LNEArticle> articlesList) {
		m_categoryToRefresh = null;
		s_workingOffline = false;
		LNEPreferences.applyWebFavoritism(articlesList);
		LNEPreferences.saveWebCategoryArticles(category, articlesList, range_1based);
		if (!category.equals(s_currentCategory)) {
			return;
		}
		applyCategoryArticles(range_1based, articlesList);
	}

	/**
	 * A null range means a first page: the list and range are replaced, the adapter is built and
	 * the wait view is hidden. Later pages extend y and append, e.g. (1,20) then (21,40) gives
	 * (1,40) with 40 items. The first range object is kept and its y is changed in place.
	 */
	private void applyCategoryArticles(final Point range_1based, final List<LNEArticle> inRangeArticlesList) {
		if (s_range_1based == null) {
			s_range_1based = range_1based;
			s_articlesInRangeForCategory = inRangeArticlesList;
			populateCategoryArticlesList();
			showWaitingView(false);
		} else {
			s_range_1based.y = range_1based.y;
			s_articlesInRangeForCategory.addAll(inRangeArticlesList);
			((ArticlesListAdapter) m_webSiteArticlesList.getAdapter()).notifyDataSetChanged();
			m_listWaitingWheel.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.content_website;
	}

	/**
	 * Turns scroll gestures into swipe callbacks; every other gesture is ignored and returns
	 * false.
	 */
	private static class SwipeEventDetector implements GestureDetector.OnGestureListener {

		private static final String TAG = "WebSiteActivity$SwipeEventDetector";
		private SwipeEventListener m_swipeEventListener;

		public void setSwipeEventListener(final SwipeEventListener swipeEventListener) {
			m_swipeEventListener = swipeEventListener;
		}

		@Override
		public boolean onDown(MotionEvent event) { return false; }

		@Override
		public void onShowPress(MotionEvent event) {}

		@Override
		public boolean onSingleTapUp(MotionEvent event) { return false; }

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			Log.d(TAG, "onScroll() triggered : distanceX = " + distanceX + " ; distanceY = " + distanceY);
			return triggerSwipe(distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent event) {}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) { return false; }

		/**
		 * The distances are the previous position minus the current one, so a negative distanceX
		 * means the finger moved right. Example: dx=-30, dy=10 gives 10 < 20, a right swipe;
		 * dx=30, dy=25 gives 25 < 20 false, so no swipe.
		 */
		private boolean triggerSwipe(final float distanceX, final float distanceY) {
			if (m_swipeEventListener != null) {
				if (Math.abs(distanceY) < Math.abs(2*distanceX/3) ) { //on ne déclenche le Swipe que si l'on est plus proche
																	  // de l'horizontale que de la verticale
					if (distanceX < 0) {
						Log.d(TAG, "Triggered swipe right");
						m_swipeEventListener.onSwipeRight();
					} else {
						Log.d(TAG, "Triggered swipe left");
						m_swipeEventListener.onSwipeLeft();
					}
					return true;
				}
			}
			Log.d(TAG, "Triggered no swipe");
			return false;
		}

	}

	/**
	 * Callbacks raised by SwipeEventDetector; left means the finger moved left, right means it
	 * moved right.
	 */
	private static interface SwipeEventListener {
		void onSwipeLeft();
		void onSwipeRight();
	}

}
