/*
 * Shows one of two press lists, the last selected articles or the favorites, and lets the user
 * open an article's content or, from an edition-date row, restart the selection for that date. The
 * list type, its articles and the open article live in static fields, set by initData from saved
 * preferences when the caller asks for a different list, and reused by startPressFlow to redraw
 * without reloading. When no list is held, defaultRefresh calls the matching web service, and its
 * callbacks store the list, populate the view and hide the waiting view. A slide animator switches
 * between list (child 0) and article (child 1), which also decides the page tag and bundle
 * reported.
 */
package com.elvavia.lne.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.ArticlesListAdapter;
import com.elvavia.lne.ui.adapters.ArticlesSelectionsAdapter;
import com.elvavia.lne.ui.enums.BasePanel;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.enums.PressListType;
import com.elvavia.lne.ui.listeners.OnBackButtonClickListener;
import com.elvavia.lne.ui.views.EditionDateView;
import com.elvavia.lne.ui.views.articles.ArticleContentView;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.classic.callbacks.FavoriteArticlesCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressLast50SelectedCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PressListActivity extends PressActivity implements PressLast50SelectedCallback, FavoriteArticlesCallback {

	private CustomSlideAnimator m_pressListAnimator;

	private TextView m_listTypeTitle;
	private TextView m_listCount;
	private ListView m_pressListView;
	private ArticleContentView m_pressArticleContent;

	/**
	 * Static so the chosen list and open article survive recreation; onFinish clears them through
	 * clearPressListStaticData.
	 */
	private static PressListType s_pressListType;
	private static List<LNEArticle> s_pressList;
	private static LNEArticle s_articleToShow;

	static void clearPressListStaticData() {
		s_pressListType = null;
		s_pressList = null;
		s_articleToShow = null;
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		clearPressListStaticData();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.content_presslist;
	}

	@Override
	protected void inflateDefaultMenu(Menu p_menu) {
		// The favorites list gets only the refresh menu; any other type keeps the parent's menu.
		if (s_pressListType == PressListType.FAVORITES) {
			getMenuInflater().inflate(R.menu.refresh_menu, p_menu);
		} else {
			super.inflateDefaultMenu(p_menu);
		}
	}

	@Override
	protected void startPressFlow() {
		setBasePanel(BasePanel.DEFAULT);

		// A held list is redrawn at once and its open article reopened; with none, defaultRefresh
		// loads it and the callback populates later.
		if (s_pressList != null) {
			populateArticlesList();
			if (s_articleToShow != null) {
				showArticleContent();
			}
			showWaitingView(false);
		} else {
			defaultRefresh();
		}
	}

	@Override
	protected boolean hasArticleToDisplay() {
		return s_articleToShow != null;
	}

	@Override
	protected ArticleContentView getArticleContentView() {
		return m_pressArticleContent;
	}

	@Override
	protected void defaultRefresh() {
		// With a null list type neither branch runs, so nothing is requested and no waiting view
		// appears.
		if (s_pressListType == PressListType.LAST_50_SElECTED) {
			processPressLast50Selected(this);
			showWaitingView(true, R.string.loadingLast50Selected);
		} else if (s_pressListType == PressListType.FAVORITES) {
			processFavorites(this);
			showWaitingView(true, R.string.loadingFavorites);
		}
	}

	@Override
	protected void initData(NavigationDestination p_callerDestination) {
		// Only a switch to the other list type reloads from preferences and closes the open
		// article; asking for the current type keeps its list untouched.
		if (needToChangeList(p_callerDestination)) {
			if (p_callerDestination == NavigationDestination.PressReview_LAST_50_SElECTED) {
				s_pressListType = PressListType.LAST_50_SElECTED;
				s_pressList = LNEPreferences.loadPressLast50Selected();
				s_articleToShow = null;
			} else if (p_callerDestination == NavigationDestination.PressReview_FAVORITES) {
				s_pressListType = PressListType.FAVORITES;
				s_pressList = LNEPreferences.loadAllFavorites();
				s_articleToShow = null;
			}
		}
	}

	private boolean needToChangeList(NavigationDestination p_callerDestination) {
		// True only for one of the two list destinations that differs from the current type; every
		// other destination gives false.
		return (p_callerDestination == NavigationDestination.PressReview_LAST_50_SElECTED && s_pressListType != PressListType.LAST_50_SElECTED)
				|| (p_callerDestination == NavigationDestination.PressReview_FAVORITES && s_pressListType != PressListType.FAVORITES);
	}

	@Override
	protected void initViews() {
		m_pressListAnimator = (CustomSlideAnimator) findViewById(R.id.pressListAnimator);
		m_listTypeTitle = (TextView) findViewById(R.id.listTypeTitle);
		m_listCount = (TextView) findViewById(R.id.listCount);
		m_pressListView = (ListView) findViewById(R.id.pressListView);
		m_pressArticleContent = (ArticleContentView) findViewById(R.id.pressArticleContent);
	}

	@Override
	protected void initListeners() {
		m_pressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p_parent, View p_itemView, int p_position, long p_itemId) {
				// Only edition-date rows react here; article rows report through the adapter's
				// article click listener set in populateArticlesList.
				if (p_itemView instanceof EditionDateView) {
					showRemakeSelectionDialog(((EditionDateView) p_itemView).getEditionDate());
				}
			}
		});

		m_pressArticleContent.setArticleContentListener(this);
	}

	private void showRemakeSelectionDialog(final Calendar p_editionDate) {
		ActivityUtils.showChoiceDialog(this, R.string.reselect, R.string.reselectChoice,
				new Pair<Integer, DialogInterface.OnClickListener>(R.string.reselectShort, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface p_dialog, int p_which) {
						// Opens the press review in remake-selection mode for this edition date
						// and closes this screen.
						Intent i = new Intent(getApplicationContext(), PressReviewActivity.class);
						i.putExtra(NavigationDestination.EXTRA_TAG, NavigationDestination.PressReview_REMAKE_SELECTION);
						i.putExtra("EDITION_DATE", p_editionDate);
						startActivity(i);
						finish();
					}
				}), null, true, false);
	}

	@Override
	protected void onArticleFavoriteStateChanged(LNEArticle p_article) {
		super.onArticleFavoriteStateChanged(p_article);
		if (s_pressList != null) {
			for (LNEArticle article : s_pressList) {
				// Matches with equals, then tells the adapter to redraw so the changed favorite
				// flag shows.
				if (article.equals(p_article)) {
					article.favorite = p_article.favorite;
					break;
				}
			}
			ArrayAdapter<?> adapter = (ArrayAdapter<?>) m_pressListView.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean handleNavigationDestination(NavigationDestination p_destination) {
		switch (p_destination) {
		case PressReview_LAST_50_SElECTED:
		case PressReview_FAVORITES:
			// The held list is dropped and the list view detached before initData, so the old list
			// isn't shown while the new one is set up; startPressFlow then redraws if preferences
			// held a list, or calls defaultRefresh otherwise. The destination is consumed either
			// way.
			if (needToChangeList(p_destination)) {
				// disconnect ui, back to the list from an open article
				s_pressList = null;
				backToArticlesList();
				m_pressListView.setAdapter(null);
				// handle navigation destination
				initData(p_destination);
				startPressFlow();
			}
			closeNavigationDrawer();
			return true;
		default:
			return false;
		}
	}

	private void populateArticlesList() {
		if (s_pressListType == PressListType.LAST_50_SElECTED) {
			m_listTypeTitle.setText(R.string.mySelection);
		} else {
			m_listTypeTitle.setText(R.string.myFavorites);
		}
		// Child 0 shows the list; the selection type uses a selections adapter and every other
		// type a plain list adapter, both reporting article clicks to this activity.
		m_listCount.setText("" + s_pressList.size());
		m_pressListAnimator.showItemAt(0);
		if (s_pressListType == PressListType.LAST_50_SElECTED) {
			ArticlesSelectionsAdapter adapter = new ArticlesSelectionsAdapter(this, s_pressList);
			adapter.setArticleClickListener(this);
			m_pressListView.setAdapter(adapter);
		} else {
			ArticlesListAdapter adapter = new ArticlesListAdapter(this, s_pressList);
			adapter.setArticleClickListener(this);
			m_pressListView.setAdapter(adapter);
		}
		if (s_pressList.size() == 0) {
			ActivityUtils.showToast(this, R.string.emptyArticlesList);
		}
	}

	/**
	 * Puts s_articleToShow into child 1 and makes back return to the list instead of leaving the
	 * screen.
	 */
	private void showArticleContent() {
		m_pressArticleContent.setArticle(s_articleToShow);
		showChild(1);
		activateInnerBackHistory(new OnBackButtonClickListener() {

			@Override
			public void onBackButtonClick() {
				backToArticlesList();
			}
		});
	}

	private void backToArticlesList() {
		showChild(0);
		// Clearing it matters: startPressFlow and hasArticleToDisplay use it to decide whether an
		// article is open.
		s_articleToShow = null;
		deactivateInnerBackHistory();
		invalidateOptionsMenu();
	}

	private void showChild(int p_childIndex) {
		m_pressListAnimator.swipeHorizontally(p_childIndex);
		// The page is reported after each switch, so the tag and bundle below follow the newly
		// displayed child.
		notifyAZMEPage();
	}

	@Override
	protected void clearDeprecatedUserData() {
		super.clearDeprecatedUserData();
		m_pressListView.setAdapter(null);
	}

	@Override
	protected String getDefaultAZMEPageTag() {
		// The tag follows the displayed child and, on the list, the list type; a type outside the
		// two known ones throws.
		switch (m_pressListAnimator.getDisplayedChild()) {
		case PressListAnimatorChild.ARTICLES_LIST:
			switch (s_pressListType) {
			case LAST_50_SElECTED:
				return "PRESS_LAST_50_SElECTED";
			case FAVORITES:
				return "PRESS_FAVORITES";
			default:
				throw new IllegalStateException(getLogTag() + " has no page !");
			}
		case PressListAnimatorChild.ARTICLE_CONTENT:
			return "ARTICLE_CONTENT";
		default:
			throw new IllegalStateException(getLogTag() + " has no page !");
		}
	}

	@Override
	protected Bundle getDefaultAZMEBundle() {
		switch (m_pressListAnimator.getDisplayedChild()) {
		case PressListAnimatorChild.ARTICLES_LIST:
			return null;
		case PressListAnimatorChild.ARTICLE_CONTENT:
			// Needs s_articleToShow set whenever child 1 is displayed; the bundle carries whether
			// access is granted.
			boolean hasAccess = queryAccess(s_articleToShow);
			return s_articleToShow.toAZMEBundle(hasAccess);
		default:
			throw new IllegalStateException(getLogTag() + " has no page !");
		}
	}

	@Override
	public void onContentClick(LNEArticle p_article) {
		// Articles without HTML content are not opened; a toast is shown instead.
		if (p_article.hasHtmlContent()) {
			s_articleToShow = p_article;
			showArticleContent();
			invalidateOptionsMenu();
		} else {
			ActivityUtils.showToast(this, R.string.emptyArticle);
		}
	}

	@Override
	public void onPressLast50SelectedFailure(Throwable p_t) {
		// Error code 6 gets its own no-selection toast; every other failure gets the generic
		// download toast.
		if (WebServiceException.getLNEErrCode(p_t) == 6)
			ActivityUtils.showToast(this, R.string.noArticleSelected);
		else
			ActivityUtils.showToast(this, R.string.last50SelectedDwlFailure);
		showWaitingView(false);
	}

	@Override
	public void onPressLast50Selected(List<LNEArticle> p_pressList) {
		try {
			// The list is saved, then favorite flags applied; a ParseException from either only
			// shows a toast, and the list is still held and shown.
			LNEPreferences.savePressLast50Selected(p_pressList);

			LNEPreferences.applyPressFavoritism(p_pressList);
		} catch (ParseException e) {
			e.printStackTrace();
			ActivityUtils.showToast(this, R.string.couldNotSaveSelection);
		}
		s_pressList = p_pressList;
		populateArticlesList();
		showWaitingView(false);
	}

	@Override
	public void onFavoriteArticlesFailure(Throwable p_t) {
		// Errors other than web-service ones map to -1; code 7 is shown as an empty favorites list
		// rather than an error dialog.
		int errcode = (p_t instanceof WebServiceException) ? ((WebServiceException) p_t).code : -1;
		if (errcode == 7) {
			s_pressList = new ArrayList<LNEArticle>();
			populateArticlesList();
		} else {
			ActivityUtils.showWarningDialog(this, R.string.pressReviewErrorTitle, R.string.favoritesDwlFailure);
		}
		showWaitingView(false);
	}

	@Override
	public void onFavoriteArticles(List<LNEArticle> p_oldFavorites, List<LNEArticle> p_newFavorites) {
		// Both lists are saved, then the new favorites are appended to the old list and sorted by
		// the articles' natural order, so p_oldFavorites itself becomes the held list.
		LNEPreferences.saveFavorites(p_oldFavorites, p_newFavorites);
		p_oldFavorites.addAll(p_newFavorites);
		Collections.sort(p_oldFavorites);
		s_pressList = p_oldFavorites;
		populateArticlesList();
		showWaitingView(false);
	}

	/**
	 * Animator child indexes, matching the arguments passed to showChild: the list at 0, article
	 * content at 1.
	 */
	private static class PressListAnimatorChild {
		public static final int ARTICLES_LIST = 0;
		public static final int ARTICLE_CONTENT = 1;
	}
}
