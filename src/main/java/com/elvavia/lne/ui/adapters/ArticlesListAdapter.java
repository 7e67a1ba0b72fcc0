/*
 * Builds ArticleListItemView rows for a list of articles, optionally emphasizing the first row and
 * forcing a category onto every rebound row. getView rebinds a row only when it holds a different
 * article. setFavorite updates the favorite flag of the list item with the matching id and then
 * notifies the list so the rows redraw.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.listeners.ArticleClickListener;
import com.elvavia.lne.ui.views.articles.ArticleListItemView;

import java.util.List;

public class ArticlesListAdapter extends ArrayAdapter<LNEArticle>
{
    private ArticleClickListener m_articleClickListener;
	private boolean m_emphasizeFirst = false;
	private String m_category = null;
	
	public ArticlesListAdapter(Context context, List<LNEArticle> articles)
	{
		super(context, 0, articles);
	}
	
	public void setEmphasizeFirst(boolean emphasize)
	{
		m_emphasizeFirst = emphasize;
	}

    public void forceCategory(String category)
    {
        m_category = category;
    }

	public void setArticleClickListener(ArticleClickListener articleClickListener)
	{
	    m_articleClickListener = articleClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only position 0 can be emphasized, and only after setEmphasizeFirst(true).
		boolean emphasize = m_emphasizeFirst && position == 0;
		ArticleListItemView articleListItem;
		
		if(convertView instanceof ArticleListItemView)
		{
			articleListItem = (ArticleListItemView) convertView;
		}
		else
		{
			// A recycled view keeps the emphasis it was built with; setArticle below also receives
			// the flag.
			articleListItem = new ArticleListItemView(getContext(), emphasize);
		}
		LNEArticle article = getItem(position);
		if(!article.equals(articleListItem.getArticle()))
		{
			articleListItem.setArticle(article, emphasize);
            // A null category, the default, skips forcing.
            if(m_category != null)
            {
                articleListItem.forceCategory(m_category);
            }
            articleListItem.setArticleClickListener(m_articleClickListener);
		}
        else
        {
        	articleListItem.resetFavoriteStatus();
        }
		return articleListItem;
	}

	/**
	 * Finds the first item whose id equals the given article's id, copies its favorite flag onto
	 * that item and returns its index; a match at index 3 returns 3. With no match nothing changes
	 * and 0 is returned, the same value as a match at the first item.
	 */
	public int setFavorite(LNEArticle a_article)
	{
		for(int index = 0; index < getCount(); ++index)
		{
			LNEArticle currentArticle = getItem(index);
			
			if(currentArticle.id.equals(a_article.id))
			{
				currentArticle.favorite = a_article.favorite;
				notifyDataSetChanged();
				return index;
			}
		}
		return 0;
	}
}
