/*
 * Base for screens that show articles. It swaps in the article menu when an article is shown,
 * routes share, external-read and favorite clicks, and turns favorite web-service results into
 * toasts, stored favorites and a refreshed content view. A favorite change flows from
 * onFavoriteClick through processChangeFavoriteState to onChangedFavoriteState or
 * onChangeFavoriteStateFailure. Subclasses supply whether an article is shown and which content
 * view to refresh.
 */
package com.elvavia.lne.ui.activities;

import android.support.annotation.CallSuper;
import android.view.Menu;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.SearchableItem;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.listeners.ArticleClickListener;
import com.elvavia.lne.ui.listeners.ArticleContentViewListener;
import com.elvavia.lne.ui.views.articles.ArticleContentView;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.classic.callbacks.ChangeFavoriteStateCallback;
import com.elvavia.lne.webservices.classic.callbacks.FavoriteRefreshCallback;

import java.util.List;

public abstract class ArticlesActivity extends BaseActivity implements ArticleContentViewListener,
		ArticleClickListener, ChangeFavoriteStateCallback, FavoriteRefreshCallback
{
	protected abstract boolean hasArticleToDisplay();
	protected abstract ArticleContentView getArticleContentView();

	@Override
	protected void inflateDefaultMenu(Menu menu)
	{
		if (hasArticleToDisplay())
			getMenuInflater().inflate(R.menu.article_menu, menu);

		else super.inflateDefaultMenu(menu);
	}

	protected void shareArticle(LNEArticle article)
	{
		ActivityUtils.shareArticle(this, article);
	}

	@Override
	public final boolean queryAccess(SearchableItem item)
	{
		// Articles are the only searchable items this screen opens; any other item type raises a
		// RuntimeException.
		if (item instanceof LNEArticle)
		{
			return true;
		}
		else if (item instanceof SearchableItem)
			throw new RuntimeException("Object of type " + item.getClass().getSimpleName() + " not handled here !");

		else throw new RuntimeException("Item should be " + SearchableItem.class.getSimpleName() + " instead of " + item.getClass().getSimpleName());
	}

	@Override
	public final void onReadExternalClick(LNEArticle article)
	{
		ActivityUtils.openExternalBrowser(this, article.sourceUrl);
	}

	@Override
	public final void onShareClick(LNEArticle article)
	{
		shareArticle(article);
	}

	@Override
	public final void onFavoriteClick(LNEArticle article)
	{
		processChangeFavoriteState(article, this);
	}

	@Override
	public void onFavoriteRefresh(List<LNEArticle> favoritesToDelete, List<LNEArticle> favoritesToAdd)
	{
		LNEPreferences.saveFavorites(favoritesToDelete, favoritesToAdd);
	}

	@Override
	public void onChangeFavoriteStateFailure(LNEArticle oldState, Throwable e)
	{
		// oldState still holds the flag from before the attempt, so true means removing failed and
		// false means adding failed.
		ActivityUtils.showToast(this, getString(oldState.favorite ? R.string.failedRemovingFromFavorites : R.string.failedAddingToFavorites, oldState.title));
	}

	@Override
	public void onChangedFavoriteState(LNEArticle newState)
	{
		// newState carries the flag after the change: true shows the added message. The change is
		// then stored, and the view and search list are refreshed.
		ActivityUtils.showToast(this, getString(newState.favorite ? R.string.addedToFavorites : R.string.removedFromFavorites, newState.title));
		onArticleFavoriteStateChanged(newState);
		notifySearchLayoutDataSetChanged();
	}

	/**
	 * Subclasses overriding this must call super, since this is what writes the favorite change to
	 * LNEPreferences and updates the content view.
	 */
	@CallSuper
	protected void onArticleFavoriteStateChanged(LNEArticle article)
	{
		if (article.favorite)
			LNEPreferences.addToFavorites(article);

		else LNEPreferences.removeFromFavorites(article);
		getArticleContentView().refreshFavoriteState(article);
	}

}
