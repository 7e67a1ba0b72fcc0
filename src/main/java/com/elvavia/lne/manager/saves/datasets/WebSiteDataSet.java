/*
 * Caches web-site content in a SharedPreferences file as JSON strings: categories, the article ids
 * of each category page range, favorite ids, and one shared pool of article JSON. Saving a page
 * range or the favorites pushes those articles into the pool through updateArticles, which merges
 * them by update date. cleanSaveArticles then rewrites the pool, keeping only articles still
 * referenced by a favorite id or by a range key of a stored category. Loads read an id set and
 * rebuild the articles from the pool, setting each article's favorite flag.
 */
package com.elvavia.lne.manager.saves.datasets;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEWebCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebSiteDataSet extends DataSet
{
	/**
	 * Key names. The %s slot takes a category id and the two %d slots take a page range, so id 5
	 * with range (1,20) gives WEB_CAT[5]_ARTICLES_RANGE[1-20]. The closing bracket stops the
	 * prefix for id 5 from matching the keys of id 55.
	 */
	private static class WebSitePrefKeys
	{
		public static final String WEB_CATEGORIES                     = "WEB_CATEGORIES";
		public static final String CATEGORY_ARTICLES_PREFIX           = "WEB_CAT[%s]_ARTICLES";
		public static final String CATEGORY_ARTICLES_FULL_TEMPLATE    = CATEGORY_ARTICLES_PREFIX + "_RANGE[%d-%d]";
		public static final String WEB_FAVORITES                      = "WEB_FAVORITES";
		public static final String WEB_ARTICLES                       = "WEB_ARTICLES";
	}

	public WebSiteDataSet(Application application, String preferencesName)
	{
		super(application, preferencesName);
	}

	@Override
	public void clearUserRelatedData()
	{
		// Wipes every key in this preferences file, including categories, favorites and the
		// article pool.
		m_prefManager.edit().clear()
				.apply();
	}



	// CATEGORIES
	public void saveCategories(List<LNEWebCategory> categories)
	{
		// Categories are stored as an unordered string set, so loadCategories re-sorts them, and
		// two categories with identical JSON collapse into one entry.
		Set<String> categoriesAsJSON = new HashSet<>();

		for (LNEWebCategory category : categories)
			categoriesAsJSON.add(m_jsonMagic.toJson(category));

		SharedPreferences.Editor editor = m_prefManager.edit();
		editor.putStringSet(WebSitePrefKeys.WEB_CATEGORIES, categoriesAsJSON);
		editor.apply();
	}

	public List<LNEWebCategory> loadCategories()
	{
		// Returns null rather than an empty list when categories were never saved; otherwise the
		// list is sorted by LNEWebCategory's own ordering.
		Set<String> categoriesAsJSON = m_prefManager.getStringSet(WebSitePrefKeys.WEB_CATEGORIES, null);
		List<LNEWebCategory> categories = new ArrayList<>();

		if (categoriesAsJSON != null)
		{
			for (String categoryAsJSON : categoriesAsJSON)
				categories.add(m_jsonMagic.fromJson(categoryAsJSON, LNEWebCategory.class));

			Collections.sort(categories);
			return categories;
		}
		return null;
	}



	// CATEGORY ARTICLES
	public void saveCategoryArticles(LNEWebCategory category, List<LNEArticle> articles, Point range)
	{
		// A range starting at 1 is a fresh first page, so every stored range of this category is
		// dropped before the new one is written; later pages add keys beside it.
		if (range.x == 1)
			deleteCategoryArticles(category);

		Set<String> articleIds = new HashSet<>();

		for (LNEArticle article : articles)
			articleIds.add(article.id);

		// The range key is written before updateArticles because apply() updates the in-memory
		// prefs at once, and cleanSaveArticles must see these ids to keep the articles. They are
		// kept only if this category is also present in WEB_CATEGORIES.
		SharedPreferences.Editor editor = m_prefManager.edit();
		editor.putStringSet(String.format(WebSitePrefKeys.CATEGORY_ARTICLES_FULL_TEMPLATE, category.id, range.x, range.y), articleIds);
		editor.apply();

		updateArticles(articles);
	}

	public List<LNEArticle> loadCategoryArticles(LNEWebCategory category, Point range)
	{
		// Returns null when this exact range was never saved; a stored range whose ids have no
		// article left in the pool yields an empty list.
		String set = String.format(WebSitePrefKeys.CATEGORY_ARTICLES_FULL_TEMPLATE, category.id, range.x, range.y);
		Set<String> articleIds = m_prefManager.getStringSet(set, null);

		if (articleIds != null)
			return loadArticlesByIds(articleIds);
		return null;
	}

	private void deleteCategoryArticles(LNEWebCategory category)
	{
		// Scans all keys for the category prefix, so every range of that category is removed
		// whatever its bounds.
		Map<String, ?> preferences = m_prefManager.getAll();
		String prefix = String.format(WebSitePrefKeys.CATEGORY_ARTICLES_PREFIX, category.id);

		for (String pref : preferences.keySet())
			if (pref.startsWith(prefix))
				m_prefManager.edit()
						.remove(pref)
						.apply();
	}



	// FAVORITES
	public void saveFavorites(List<LNEArticle> articles)
	{
    // Replaces the whole favorite id set rather than merging into it.
    Set<String> ids = new HashSet<>();

		for (LNEArticle article : articles)
      ids.add(article.id);

		SharedPreferences.Editor editor = m_prefManager.edit();
		editor.putStringSet(WebSitePrefKeys.WEB_FAVORITES, ids);
		editor.apply();

		updateArticles(articles);
	}

	public List<LNEArticle> loadFavorites()
	{
		Set<String> favoritesIds = m_prefManager.getStringSet(WebSitePrefKeys.WEB_FAVORITES, null);

		if (favoritesIds != null)
		{
			// Favorites are rebuilt from the shared pool, and an id whose article JSON is absent
			// there is skipped. If none is found, the result is null rather than empty.
			Set<String> articlesAsJSON = m_prefManager.getStringSet(WebSitePrefKeys.WEB_ARTICLES, new HashSet<>());
			List<LNEArticle> favorites = new ArrayList<>();

			for (String articleAsJSON : articlesAsJSON)
			{
				LNEArticle article = m_jsonMagic.fromJson(articleAsJSON, LNEArticle.class);

				if (favoritesIds.contains(article.id))
				{
					article.favorite = true;
					favorites.add(article);
				}
			}

			if (favorites.size() == 0)
				return null;

			Collections.sort(favorites);
			return favorites;
		}
		return null;
	}

	public void addToFavorites(LNEArticle favorite)
	{
		// The set returned by SharedPreferences must not be modified, so work on a copy
		Set<String> favorites = new HashSet<>(m_prefManager.getStringSet(WebSitePrefKeys.WEB_FAVORITES, new HashSet<>()));
		// Only the id is recorded, so loadFavorites returns this article only if its JSON is
		// already in the pool, for example from a category page or saveFavorites.
		favorites.add(favorite.id);
		SharedPreferences.Editor editor = m_prefManager.edit();
		editor.putStringSet(WebSitePrefKeys.WEB_FAVORITES, favorites);
		editor.apply();
		favorite.favorite = true;
	}

	public void removeFromFavorites(LNEArticle oldFavorite)
	{
		Set<String> favorites = m_prefManager.getStringSet(WebSitePrefKeys.WEB_FAVORITES, new HashSet<>());
		Set<String> favoritesCopy = new HashSet<>(favorites);
		favoritesCopy.remove(oldFavorite.id);
		SharedPreferences.Editor editor = m_prefManager.edit();
		editor.putStringSet(WebSitePrefKeys.WEB_FAVORITES, favoritesCopy);
		editor.apply();

		// Passing an empty list merges nothing but still runs cleanSaveArticles, which drops the
		// removed article from the pool unless a stored category range still lists it.
		updateArticles(new ArrayList<>());
	}

	public void applyFavoritism(List<LNEArticle> articles)
	{
		// Sets the flag to true or false on every article, so flags left from before are
		// overwritten from the stored ids.
		Set<String> favorites = m_prefManager.getStringSet(WebSitePrefKeys.WEB_FAVORITES, new HashSet<>());

		for (LNEArticle article : articles)
			article.favorite = favorites.contains(article.id);
	}



	/**
	 * Merges incoming articles into the pool. A stored article matched by equals is replaced when
	 * the incoming one's updateDate is the same or later: a stored date earlier than the incoming
	 * one means the incoming wins, a later stored date means the stored one stays. Unmatched
	 * incoming articles are appended, and the whole list then goes through cleanSaveArticles.
	 */
	private void updateArticles(List<LNEArticle> articles)
	{
		// Copied so matched articles can be removed without altering the caller's list.
		List<LNEArticle> unsaveds = new ArrayList<>(articles);
		Set<String> articlesAsJSON = m_prefManager.getStringSet(WebSitePrefKeys.WEB_ARTICLES, new HashSet<>());
		List<LNEArticle> updatedSaveds = new ArrayList<>();

		for (String articleAsJSON : articlesAsJSON)
		{
			LNEArticle saved = m_jsonMagic.fromJson(articleAsJSON, LNEArticle.class);

			for (LNEArticle unsaved : unsaveds)
				if (saved.equals(unsaved))
				{
					unsaveds.remove(unsaved);

					if (saved.updateDate.compareTo(unsaved.updateDate) <= 0)
						saved = unsaved;
					// The break right after remove keeps the loop from continuing over the list it
					// just changed.
					break;
				}

			updatedSaveds.add(saved);
		}

		for (LNEArticle unsaved : unsaveds)
			updatedSaveds.add(unsaved);

		cleanSaveArticles(updatedSaveds);
	}

	/**
	 * Collects the ids to keep from the favorites and from every range key of each category in
	 * WEB_CATEGORIES. It then serialises only the articles with those ids and overwrites the pool,
	 * so articles with no such reference are dropped.
	 */
	private void cleanSaveArticles(List<LNEArticle> updatedArticles)
	{
		Set<String> articlesToKeep = new HashSet<>();
		articlesToKeep.addAll(m_prefManager.getStringSet(WebSitePrefKeys.WEB_FAVORITES, new HashSet<>()));

		Set<String> categoriesAsJSON = m_prefManager.getStringSet(WebSitePrefKeys.WEB_CATEGORIES, new HashSet<>());
		Map<String, ?> preferences = m_prefManager.getAll();

		for (String categoryAsJSON : categoriesAsJSON)
		{
			LNEWebCategory category = m_jsonMagic.fromJson(categoryAsJSON, LNEWebCategory.class);
			String prefix = String.format(WebSitePrefKeys.CATEGORY_ARTICLES_PREFIX, category.id);

			for (String pref : preferences.keySet())
				if (pref.startsWith(prefix))
					articlesToKeep.addAll(m_prefManager.getStringSet(pref, new HashSet<>()));
		}

    Set<String> cleanedArticlesAsJSON = new HashSet<>();

		for (String toKeepId : articlesToKeep)
		{
			for (LNEArticle updatedArticle : updatedArticles)
			{
				if (updatedArticle.id.equals(toKeepId))
				{
					// Taking the first match and breaking means that for duplicate ids only the
					// first article in the list is stored.
					updatedArticles.remove(updatedArticle);
					cleanedArticlesAsJSON.add(m_jsonMagic.toJson(updatedArticle));
					break;
				}
			}
		}

		SharedPreferences.Editor editor = m_prefManager.edit();
		editor.putStringSet(WebSitePrefKeys.WEB_ARTICLES, cleanedArticlesAsJSON);
		editor.apply();
	}

	private List<LNEArticle> loadArticlesByIds(Set<String> ids)
	{
		if (ids != null)
		{
			// Copied because found ids are removed from it, which lets the scan stop once every
			// requested id is found. Ids with no article in the pool are simply missing from the
			// result.
			Set<String> idsCopy = new HashSet<>(ids);
			Set<String> articlesAsJSON = m_prefManager.getStringSet(WebSitePrefKeys.WEB_ARTICLES, new HashSet<>());
			Set<String> favorites = m_prefManager.getStringSet(WebSitePrefKeys.WEB_FAVORITES, new HashSet<>());
			List<LNEArticle> articles = new ArrayList<>();

			for (String articleAsJSON : articlesAsJSON)
			{
				LNEArticle article = m_jsonMagic.fromJson(articleAsJSON, LNEArticle.class);

				if (idsCopy.contains(article.id))
				{
					idsCopy.remove(article.id);
					article.favorite = favorites.contains(article.id);
					articles.add(article);
				}
				if (idsCopy.size() == 0)
					break;
			}

			Collections.sort(articles);
			return articles;
		}
		return null;
	}

}
