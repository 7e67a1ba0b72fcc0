/*
 * Bar of image buttons for larger text, smaller text, share and favorite, each forwarding its
 * click to a single ArticleFooterListener. Clicks made before a listener is set are dropped. The
 * favorite icon is never changed by its own click; the owner sets it through setFavorite.
 */
package com.elvavia.lne.ui.views.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.listeners.ArticleFooterListener;

public class ArticleFooter extends LinearLayout {
	private ImageView					m_incrementFontSize;
	private ImageView					m_decrementFontSize;
	private ImageView					m_share;
	private ImageView					m_favorite;

	private ArticleFooterListener		m_footerListener;

	public ArticleFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initListeners();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.article_footer, this);
		m_incrementFontSize = (ImageView) findViewById(R.id.incrementFontSize);
		m_decrementFontSize = (ImageView) findViewById(R.id.decrementFontSize);
		m_share = (ImageView) findViewById(R.id.share);
		m_favorite = (ImageView) findViewById(R.id.favorite);
	}

	private void initListeners() {
		m_incrementFontSize
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_footerListener != null) {
							m_footerListener.onIncrementFontSizeClick();
						}
					}
				});
		m_decrementFontSize
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_footerListener != null) {
							m_footerListener.onDecrementFontSizeClick();
						}
					}
				});
		m_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_footerListener != null) {
					m_footerListener.onShareClick();
				}
			}
		});
		m_favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_footerListener != null) {
					m_footerListener.onFavoriteClick();
				}
			}
		});
	}

	public void setArticleFooterListener(
			ArticleFooterListener footerListener) {
		m_footerListener = footerListener;
	}
	
	/**
	 * The owner must call this whenever the favorite flag changes, as ArticleContentView does in
	 * setArticle and refreshFavoriteState.
	 */
	public void setFavorite(boolean favorite) {
		m_favorite.setActivated(favorite);
	}
}
