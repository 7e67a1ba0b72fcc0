/*
 * Shows the website favorites, with a list of favorite articles on one slide page and the selected
 * article on the other, and keeps the list in a static cache across instances. initData loads
 * favorites from preferences when nothing is cached; startWebFlow shows a cached list, or else
 * waits on processFavorites, whose success callback saves, merges, sorts and displays the result.
 * refresh nulls the cache and restarts the flow, so unless a search query is active startWebFlow
 * requests the favorites again. Favorite-state changes update the matching cached article and
 * redraw the list adapter.
 */
package com.elvavia.lne.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.ArticlesListAdapter;
import com.elvavia.lne.ui.enums.BasePanel;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.listeners.OnBackButtonClickListener;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.classic.callbacks.FavoriteArticlesCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebFavoritesActivity extends WebActivity implements FavoriteArticlesCallback {

	//Static
    private static List<LNEArticle> s_favoriteArticles;
	
    /**
     * Switches between the list and article children whose indices are in FavoritesAnimatorChild.
     */
    private CustomSlideAnimator m_favoritesAnimator;
    private TextView m_listCount;
	private ListView m_webArticlesList;
	
    @Override
    protected void inflateDefaultMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.refresh_menu, menu);
    }
	
	@Override
	protected void onFinish() {
		super.onFinish();
		s_favoriteArticles = null;
	}

	@Override
    protected void initData(NavigationDestination destination){
    	// Loads from preferences only when nothing is cached, so a cached list survives
    	// recreation.
    	if(s_favoriteArticles == null) s_favoriteArticles = LNEPreferences.loadAllFavorites();
    }
    
    @Override
    protected void initViews(){
    	super.initViews();
    	m_favoritesAnimator = (CustomSlideAnimator) findViewById(R.id.favoritesAnimator);
    	m_listCount = (TextView) findViewById(R.id.listCount);
    	m_webArticlesList = (ListView) findViewById(R.id.webArticlesList);
    }
	
    @Override
    protected void startWebFlow(){
    	setBasePanel(BasePanel.DEFAULT);
    	if(s_favoriteArticles != null){
    		showWaitingView(false);
    		populateFavoritesList();
    		// Restores an article that was open before the flow restarted.
    		if(getCurrentArticle() != null) populateArticleAndPlus();
    	}else{
    		showWaitingView(true, R.string.loadingFavorites);
        	processFavorites(this);
    	}
    }
    
	private void populateFavoritesList(){
		ArticlesListAdapter adapter = new ArticlesListAdapter(this, s_favoriteArticles);
		adapter.setArticleClickListener(this);
		m_webArticlesList.setAdapter(adapter);
		if(s_favoriteArticles.size() == 0) ActivityUtils.showToast(this, R.string.emptyArticlesList);
		// Empty string concatenation turns the count into text rather than a resource id, so
		// setText(int) is not chosen.
		m_listCount.setText(s_favoriteArticles.size() + "");
	}
	
	private void showArticlesList(){
		clearCurrentArticle();
		swipeToChild(FavoritesAnimatorChild.ARTICLES_LIST);
		deactivateInnerBackHistory();
		invalidateOptionsMenu();
	}
	
	/**
	 * The AZME page is notified after swiping, so getDefaultAZMEPageTag reads the new displayed
	 * child.
	 */
	private void swipeToChild(int index){
		m_favoritesAnimator.swipeHorizontally(index);
		notifyAZMEPage();
	}
    
    @Override
    protected void refresh(){
    	clearList();
    	startFlow();
    }
    
	/**
	 * Child indices of m_favoritesAnimator, shared by swipeToChild and the AZME page tag and
	 * bundle switches.
	 */
	private static class FavoritesAnimatorChild{
		private static final int ARTICLES_LIST = 0;
		private static final int ARTICLE_CONTENT = 1;
	}  

    private void clearList(){
    	s_favoriteArticles = null;
    	clearCurrentArticle();
    }
    
    @Override
    protected void onArticleFavoriteStateChanged(LNEArticle applyingArticle) {
    	super.onArticleFavoriteStateChanged(applyingArticle);
    	if(s_favoriteArticles == null) return;
		for(LNEArticle favorite : s_favoriteArticles){
			// Matched with equals, whereas the base class compares ids.
			if(favorite.equals(applyingArticle)){
				favorite.favorite = applyingArticle.favorite;
				break;
			}
		}
		Adapter adapter = m_webArticlesList.getAdapter();
		// Redraws the list so the changed favorite flag shows; the cast expects an ArrayAdapter.
		if(adapter != null) ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
    }
	
    @Override
    protected boolean handleNavigationDestination(NavigationDestination destination){
    	// Returns true only for the favorites destination, where closing the drawer is enough
    	// since this screen is already shown.
    	if(destination == NavigationDestination.WebSite_FAVORITES) closeNavigationDrawer();
    	else return false;
		return true;
    }
    
	@Override
	protected void swipeToArticle(){
		swipeToChild(FavoritesAnimatorChild.ARTICLE_CONTENT);
		activateInnerBackHistory(new OnBackButtonClickListener() {
			@Override
			public void onBackButtonClick(){
				// Back closes the comments first, then returns from the article to the list.
				if(displayingComments()) toggleOutComments();
				else if(m_favoritesAnimator.getDisplayedChild() == FavoritesAnimatorChild.ARTICLE_CONTENT) showArticlesList();
			}
		});
	}
	
	@Override
	protected void  clearDeprecatedUserData(){
		super.clearDeprecatedUserData();
		// Detaching the adapter empties the visible list.
		m_webArticlesList.setAdapter(null);
	}
	
	@Override
	protected String getDefaultAZMEPageTag(){
		switch (m_favoritesAnimator.getDisplayedChild()) {
		case FavoritesAnimatorChild.ARTICLES_LIST: return "WEB_FAVORITE_ARTICLES_LIST";

		case FavoritesAnimatorChild.ARTICLE_CONTENT:
			return displayingComments() ? "ARTICLE_COMMENTS" : "ARTICLE_CONTENT";
			
		default: throw new IllegalStateException(getLogTag() + " has no page set !");
		}
	}
	
	@Override
	protected Bundle getDefaultAZMEBundle(){		
		switch (m_favoritesAnimator.getDisplayedChild()) {
		case FavoritesAnimatorChild.ARTICLES_LIST: return null;

		case FavoritesAnimatorChild.ARTICLE_CONTENT:
			if(getCurrentArticle() == null) return null;
			// The bundle reports whether the current article can be read in full.
			boolean fullReading = queryAccess(getCurrentArticle());
			return getCurrentArticle().toAZMEBundle(fullReading);
			
		default: throw new IllegalStateException(getLogTag() + " has no page set !");
		}
	}

	/**
	 * Implements abstract method from {@link FavoriteArticlesCallback}
	 */
	@Override
	public void onFavoriteArticlesFailure(Throwable e) {
		// Failures that are not WebServiceException get -1, which always leads to the warning
		// dialog.
		int errorCode = e instanceof WebServiceException ? ((WebServiceException)e).code : -1;
		// Error code 7 is handled as an empty favorites list
		if(errorCode == 7){
			s_favoriteArticles = new ArrayList<>();
			populateFavoritesList();
		}else ActivityUtils.showWarningDialog(this, R.string.webSiteErrorTitle, R.string.favoritesDwlFailure);
		showWaitingView(false);
	}

	/**
	 * Implements abstract method from {@link FavoriteArticlesCallback}
	 */
	@Override
	public void onFavoriteArticles(List<LNEArticle> favoritesFromServer, List<LNEArticle> downloadedFavorites) {
		// Saving runs before downloadedFavorites is extended with the server list, and that
		// extended list becomes the cache in the natural order of LNEArticle.
		LNEPreferences.saveFavorites(favoritesFromServer, downloadedFavorites);
		downloadedFavorites.addAll(favoritesFromServer);
		Collections.sort(downloadedFavorites);
		s_favoriteArticles = downloadedFavorites;
		populateFavoritesList();
		showWaitingView(false);
	}
	
	@Override
    protected int getContentLayoutId(){
    	return R.layout.content_webfavorites;
    }
	
	/**
	 * Package-level reset so the next initData reloads favorites from preferences.
	 */
	static void clearWebFavoritesStaticData(){
		s_favoriteArticles = null;
	}
}
