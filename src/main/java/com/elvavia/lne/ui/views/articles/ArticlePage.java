/*
 * Full-page article card with a 250-character extract. Its children are bound on the first
 * setArticle call rather than in the constructor, and m_isInit keeps that binding to one time.
 */
package com.elvavia.lne.ui.views.articles;

import android.content.Context;
import android.util.AttributeSet;

import com.elvavia.lne.manager.models.LNEArticle;

public class ArticlePage extends LiteArticleView {

	private static final int EXTRACT_SIZE_BIG = 250;
	private boolean m_isInit = false;
	
	public ArticlePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setArticle(LNEArticle article) {
		if (! m_isInit) {
			initViews();
			initListeners();
			m_isInit = true;
		}
		super.setArticle(article);
	}

	@Override
	protected int getDesiredExtractSize() {
		return EXTRACT_SIZE_BIG;
	}
}
