/*
 * Supplies one ArticlePage view per article in the list. getView reuses a recycled view when it is
 * an ArticlePage and otherwise inflates the article_page layout, then binds the article and the
 * shared button listener only when the page holds a different article.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.listeners.ArticleButtonsClickListener;
import com.elvavia.lne.ui.views.articles.ArticlePage;

import java.util.List;

public class ArticlesFlingerAdapter extends ArrayAdapter<LNEArticle>
{
	/**
	 * Handed to each page on rebind; it is final and set only in the constructor, so every page
	 * gets the same listener for the adapter's lifetime.
	 */
	private final ArticleButtonsClickListener m_articleButtonsClickListener;
	
	public ArticlesFlingerAdapter(Context context, List<LNEArticle> articles, 
			ArticleButtonsClickListener a_articleButtonsClickListener)
	{
		super(context, 0, articles);
		m_articleButtonsClickListener = a_articleButtonsClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LNEArticle article = getItem(position);
		ArticlePage articlePage;
		
		if(convertView instanceof ArticlePage)
		{
			articlePage = (ArticlePage) convertView;
		}
		else
		{
			// The cast requires the root of article_page to be an ArticlePage.
			articlePage = (ArticlePage) LayoutInflater.from(getContext()).inflate(R.layout.article_page, parent, false);
		}
		// A page already showing an equal article skips the full rebind and only refreshes its
		// favorite state.
		if(!article.equals(articlePage.getArticle()))
		{
		    articlePage.setArticle(article);
		    articlePage.setArticleButtonsClickListener(m_articleButtonsClickListener);
		}
		else
		{
			articlePage.resetFavoriteStatus();
		}
		return articlePage;
	}
}
