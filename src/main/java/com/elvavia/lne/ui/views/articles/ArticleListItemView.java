/*
 * Article row for lists, built from one of two layouts: emphasized, where the image height follows
 * the screen width, and plain. setArticle re-inflates when the requested mode differs, so a reused
 * row can switch modes. A tap on the row goes to onContentClick. Share and favorite go through the
 * base class's listener, and setArticleClickListener sets both at once.
 */
package com.elvavia.lne.ui.views.articles;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.listeners.ArticleClickListener;

public class ArticleListItemView extends LiteArticleView {
	private static final int EXTRACT_SIZE = 150;
	
	private boolean m_emphasize;
	
	private ImageView m_roundCropMask;
	private ImageView m_squareCropMask;
	
	private ArticleClickListener m_articleClickListener;
	
	public ArticleListItemView(Context context, boolean emphasize) {
		super(context);
		init(emphasize);
	}

	private void init(boolean emphasize) {
		m_emphasize = emphasize;
		// Removing the old children first keeps a mode switch from stacking two layouts. initViews
		// and initListeners then rebind the fields to the new children.
		removeAllViews();
		if (m_emphasize) {
			LayoutInflater.from(getContext()).inflate(
					R.layout.article_list_item_view_emphasized, this);
		} else {
			LayoutInflater.from(getContext()).inflate(
					R.layout.article_list_item_view, this);
		}
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		m_roundCropMask = (ImageView) findViewById(R.id.roundCropMask);
		m_squareCropMask = (ImageView) findViewById(R.id.squareCropMask);
		if (m_emphasize) {
			// adjust height to the screen width, keeping a 826x459 ratio
			Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Integer math on the screen width: 1080 px gives 1080 * 459 / 826 = 600 px.
			int height = size.x * 459 / 826;
			m_articleImage.getLayoutParams().height = height;
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_articleClickListener != null) {
					m_articleClickListener.onContentClick(getArticle());
				}
			}
		});
	}

	public void setArticle(LNEArticle article, boolean emphasize) {
		// The listener fields survive re-inflation, so the new children keep forwarding to the
		// same listeners.
		if (m_emphasize != emphasize) {
			init(emphasize);
		}
		super.setArticle(article);
		// Only plain rows get masks. An article without an image gets resource 0, which clears
		// masks left over from a previous article.
		if (! m_emphasize) {
			if (article.imageUrl != null) {
				m_roundCropMask.setImageResource(R.drawable.round_crop_mask_light_orange);
				m_squareCropMask.setImageResource(R.drawable.square_crop_mask_light_orange);
			} else {
				m_roundCropMask.setImageResource(0);
				m_squareCropMask.setImageResource(0);
			}
		}
	}
	
	/**
	 * One object serves both the row tap and the base class's share and favorite buttons.
	 */
	public void setArticleClickListener(
			ArticleClickListener articleClickListener) {
		m_articleClickListener = articleClickListener;
		super.setArticleButtonsClickListener(articleClickListener);
	}

	@Override
	protected int getDesiredExtractSize() {
		return EXTRACT_SIZE;
	}
}
