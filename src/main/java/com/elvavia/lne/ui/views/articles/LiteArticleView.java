/*
 * Abstract base that binds a shared article-card layout and fills it from an LNEArticle.
 * Subclasses must attach the layout, then call initViews and initListeners, then setArticle.
 * getDesiredExtractSize sets the extract length. Share and favorite taps reach the
 * ArticleButtonsClickListener with the current article.
 */
package com.elvavia.lne.ui.views.articles;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.listeners.ArticleButtonsClickListener;
import com.elvavia.lne.ui.views.common.UrlImageView;

import java.text.SimpleDateFormat;

public abstract class LiteArticleView extends RelativeLayout {
	/**
	 * Shared by every card and by ArticleContentView. It formats dates as two-digit day, two-digit
	 * month and four-digit year.
	 */
	public static final SimpleDateFormat	DISPLAY_DATE_FORMAT	= new SimpleDateFormat(
																	"dd/MM/yyyy");
	private TextView						m_categoryName;
	private TextView						m_articleHeader;
	private TextView						m_articleTitle;
	private TextView						m_articleSubtitle;
	private TextView						m_articleExtract;
	private ScrollView						m_extractContainer;
	private TextView						m_articleSource;
	private ImageView						m_shareButton;
	private ImageView						m_favoriteButton;
	protected UrlImageView					m_articleImage;
	private View							m_warningMask;
	private ImageView						m_warningImage;

	private LNEArticle						m_article;

	private ArticleButtonsClickListener		m_articleButtonsClickListener;

	public LiteArticleView(Context context) {
		super(context);
	}

	public LiteArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs the layout already in place, because each findViewById call here expects its child to
	 * exist. The fonts are loaded from assets again on each call.
	 */
	protected void initViews() {
		Typeface tfArial = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/arial.ttf");
		Typeface tfArialBold = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/arial_bold.ttf");
		Typeface tfGeorgiaBold = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/georgia_bold.ttf");
		m_categoryName = (TextView) findViewById(R.id.categoryName);
		m_categoryName.setTypeface(tfArial);
		m_articleHeader = (TextView) findViewById(R.id.articleHeader);
		m_articleHeader.setTypeface(tfArialBold);
		m_articleTitle = (TextView) findViewById(R.id.articleTitle);
		m_articleTitle.setTypeface(tfGeorgiaBold);
		m_articleSubtitle = (TextView) findViewById(R.id.articleSubtitle);
		m_articleExtract = (TextView) findViewById(R.id.articleExtract);
		m_articleSource = (TextView) findViewById(R.id.articleSource);
		m_shareButton = (ImageView) findViewById(R.id.shareButton);
		m_favoriteButton = (ImageView) findViewById(R.id.favoriteButton);
		m_articleImage = (UrlImageView) findViewById(R.id.articleImage);
		m_warningMask = findViewById(R.id.warningMask);
		m_warningImage = (ImageView) findViewById(R.id.warningImage);
	}

	protected void initListeners() {
		m_shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != m_articleButtonsClickListener) {
					m_articleButtonsClickListener.onShareClick(m_article);
				}
			}
		});
		m_favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != m_articleButtonsClickListener) {
					m_articleButtonsClickListener.onFavoriteClick(m_article);
				}
				// Runs after the listener, so the button only changes if the listener has already
				// updated the article's favorite flag. It also needs setArticle to have been
				// called first.
				m_favoriteButton.setActivated(m_article.favorite);
			}
		});
	}

	public void setArticle(LNEArticle article) {
		m_article = article;
		// Only the first section is shown, with its HTML converted to styled text. A null or empty
		// list clears the text left by a previous article.
		if (m_article.sections != null && m_article.sections.size() > 0) {
			m_categoryName.setText(Html.fromHtml(m_article.sections.get(0)));
		} else {
			m_categoryName.setText("");
		}
		// set the article image
		if (m_article.imageUrl != null) {
			// Without a URL the image view falls back to its default source rather than keeping
			// the previous article's image.
			m_articleImage.setImageUrl(m_article.imageUrl);
		} else {
			m_articleImage.forceDefaultSrc();
		}
		m_articleTitle.setText(m_article.title);
		m_articleHeader.setText(m_article.subtitle);
		m_articleSubtitle.setText(m_article.header);
		m_articleExtract.setText(getExtract());
		// setting the article date and source name
		// converting date
		String articleDate = DISPLAY_DATE_FORMAT.format(m_article.date
				.getTime());
		if (m_article.isFromPressReview()) {
			m_articleSource.setText(m_article.sourceName + " - " + articleDate);
		} else {
			m_articleSource.setText(articleDate);
		}
		// favorite button
		m_favoriteButton.setActivated(m_article.favorite);
		// The warning mask is hidden again on each bind.
		m_warningMask.setVisibility(View.GONE);
	}

	/**
	 * Plain-text extract of the HTML body. Text longer than the desired size is cut to that size,
	 * then back to the last period or space if there is one, and " ..." is appended. With a size of 150, a
	 * 400-character text is cut to 150 characters first.
	 */
	private String getExtract() {
		String text = String.valueOf(Html.fromHtml(m_article.htmlContent));
		// For example, if the last space within the first 150 characters is at index 140, the
		// result is 140 characters plus " ...". If there is no period or space, all 150 are kept.
		// Text of exactly the desired size is returned untouched.
		if (text.length() > getDesiredExtractSize()) {
			// keeping at most the desired extract size
			text = text.substring(0, getDesiredExtractSize());
			// cutting at the last period or space
			int cutIndex = Math.max(text.lastIndexOf("."), text.lastIndexOf(" "));
			if (cutIndex >= 0) {
				text = text.substring(0, cutIndex);
			}
			text += " ...";
		}
		return text;
	}
	
	protected abstract int getDesiredExtractSize();

	public LNEArticle getArticle() {
		return m_article;
	}

	public void setArticleButtonsClickListener(
			ArticleButtonsClickListener articleClickListener) {
		m_articleButtonsClickListener = articleClickListener;
	}

	/**
	 * Re-syncs the button from the article's flag. setArticle must have been called first.
	 */
	public void resetFavoriteStatus() {
		m_favoriteButton.setActivated(m_article.favorite);
	}

	/**
	 * Overrides the category text that setArticle set. The next setArticle call replaces it again.
	 */
	public void forceCategory(String category) {
		m_categoryName.setText(Html.fromHtml(category));
	}
}
