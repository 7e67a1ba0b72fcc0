/*
 * Shows one article in a scrolling layout. The layout holds a WebView with the article HTML built
 * from a template, a source line and a read-externally button for press-review articles, a comment
 * box, a related-articles list and a footer. Callers set the two listeners and call setArticle for
 * each article. Related results arrive later through populateRelatedList or
 * onRelatedArticlesError. Article actions go to the content listener, while comment and
 * related-article actions go to the web-content listener. Text zoom is kept in one static
 * coefficient shared by all instances and saved to preferences on each footer change.
 */
package com.elvavia.lne.ui.views.articles;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.ArticlesListAdapter;
import com.elvavia.lne.ui.listeners.ArticleClickListener;
import com.elvavia.lne.ui.listeners.ArticleContentViewListener;
import com.elvavia.lne.ui.listeners.ArticleFooterListener;
import com.elvavia.lne.ui.listeners.WebContentListener;
import com.elvavia.lne.ui.templates.ArticleTemplateFactory;
import com.elvavia.lne.ui.views.UnscrollableListView;

import java.util.List;

public class ArticleContentView extends LinearLayout {
	/**
	 * Zoom runs from 0.5 to 5 in steps of 0.5, which is a text zoom of 50% to 500%. Starting from
	 * 1.0, three increments give 2.5, which is applied as setTextZoom(250).
	 */
	private static final float	MIN_FONT_RESIZE_COEF	= .5f;
	private static final float	MAX_FONT_RESIZE_COEF	= 5f;
	private static final float	FONT_RESIZE_STEP		= .5f;
	/**
	 * Static, so a zoom change made in one article view applies to every later one; -1 until the
	 * first view loads the saved one.
	 */
	private static float		s_currentResizeCoef		= -1f;

	private static final String	LOCAL_FILE_PREFIX		= "file://";

	private WebView				m_articleView;
	private TextView			m_articleSource;
	private TextView			m_readExternalButton;
	private LinearLayout		m_webArticlePart;
	private EditText			m_newCommentText;
	private TextView			m_addCommentButton;
	private TextView			m_commentsButton;
	private LinearLayout		m_relatedArticlesPart;
	private ScrollView			m_scrollingContainer;
	private UnscrollableListView	m_relatedList;
	private TextView			m_relatedStatus;

	private ArticleFooter		m_articleFooter;

	private LNEArticle			m_article;

	private ArticleContentViewListener	m_articleContentListener;
	private WebContentListener			m_webContentListener;

	private WebSettings			m_webSettings;
	private OnTouchListener		m_touchInterceptor;
	
	/**
	 * Set to true only by onRelatedArticlesError and cleared by setArticle. While it is false,
	 * tapping the status text, which then reads as loading, does nothing.
	 */
	private boolean				m_relatedArticlesFailed;

	/**
	 * The order matters: initViews must run first, because the settings and listener setup use the
	 * views it finds.
	 */
	public ArticleContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		initWebSettings();
		initListeners();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When the interceptor returns true, this layout takes the gesture and its children stop
		// receiving it. Otherwise the default interception applies.
		if (m_touchInterceptor != null
				&& m_touchInterceptor.onTouch(this, event)) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.article_content,
				this);
		m_scrollingContainer = (ScrollView) findViewById(R.id.scrollingContainer);
		m_articleView = (WebView) findViewById(R.id.articleView);
		m_articleSource = (TextView) findViewById(R.id.articleSource);
		m_readExternalButton = (TextView) findViewById(R.id.readExternalButton);
		m_webArticlePart = (LinearLayout) findViewById(R.id.webArticlePart);
		m_newCommentText = (EditText) findViewById(R.id.newCommentText);
		m_addCommentButton = (TextView) findViewById(R.id.addCommentButton);
		m_commentsButton = (TextView) findViewById(R.id.commentsButton);
		m_relatedArticlesPart = (LinearLayout) findViewById(R.id.relatedArticlesPart);
		m_relatedList = (UnscrollableListView) findViewById(R.id.relatedArticles);
		m_relatedStatus = (TextView) findViewById(R.id.relatedStatus);
		m_articleFooter = (ArticleFooter) findViewById(R.id.articleFooter);
	}

	@SuppressWarnings("deprecation")
	private void initWebSettings() {
		m_webSettings = m_articleView.getSettings();
		// getting font size relative coefficient
		if (s_currentResizeCoef == -1) {
			s_currentResizeCoef = LNEPreferences.loadArticleFontResizeCoef();
		}
		// The coefficient is applied as a percentage: 1.5 becomes 150.
		m_webSettings.setTextZoom((int) (s_currentResizeCoef * 100f));
		// setting here all the web features we want
		m_webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The cache is not used, so each load of the article page asks the network again for its
		// resources.
		m_webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_webSettings.setAppCacheEnabled(false);
		m_webSettings.setLoadsImagesAutomatically(true);
		m_webSettings.setGeolocationEnabled(false);
		m_webSettings.setNeedInitialFocus(false);
		m_webSettings.setSaveFormData(false);
	}

	protected void initListeners() {
		m_readExternalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_articleContentListener != null) {
					m_articleContentListener.onReadExternalClick(m_article);
				}
			}
		});
		m_articleFooter.setArticleFooterListener(new ArticleFooterListener() {
			@Override
			public void onIncrementFontSizeClick() {
				// The bound is checked before stepping. At 5.0 a tap changes nothing, but the zoom
				// is still reapplied and the value saved again.
				if (s_currentResizeCoef < MAX_FONT_RESIZE_COEF) {
					s_currentResizeCoef += FONT_RESIZE_STEP;
				}
				m_webSettings
						.setTextZoom((int) (s_currentResizeCoef * 100f));
				LNEPreferences.saveArticleFontResizeCoef(s_currentResizeCoef);
			}

			@Override
			public void onDecrementFontSizeClick() {
				// The same applies at the lower bound: at 0.5 the value stays put and is saved
				// unchanged.
				if (s_currentResizeCoef > MIN_FONT_RESIZE_COEF) {
					s_currentResizeCoef -= FONT_RESIZE_STEP;
				}
				m_webSettings
						.setTextZoom((int) (s_currentResizeCoef * 100f));
				LNEPreferences.saveArticleFontResizeCoef(s_currentResizeCoef);
			}

			@Override
			public void onShareClick() {
				if (m_articleContentListener != null)
					m_articleContentListener.onShareClick(m_article);
			}

			@Override
			public void onFavoriteClick() {
				if (m_articleContentListener != null)
					m_articleContentListener.onFavoriteClick(m_article);
			}
		});
		m_addCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = m_newCommentText.getText().toString();
				// Empty text puts an error on the field and the listener is not called.
				// TextUtils.isEmpty only checks for zero length, so whitespace-only text is passed
				// on as it is.
				if (TextUtils.isEmpty(comment)) {
					m_newCommentText.setError(getResources().getString(
							R.string.commentTextEmpty));
				} else if (m_webContentListener != null) {
					m_webContentListener.onAddCommentClick(comment);
				}
			}
		});
		m_commentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_webContentListener != null) {
					m_webContentListener.onCommentsClick();
				}
			}
		});
		m_relatedStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_webContentListener != null && m_relatedArticlesFailed) {
					m_webContentListener.onRelatedArticlesErrorClick();
				}
			}
		});
	}

	public void setArticleContentListener(
			ArticleContentViewListener articleContentListener) {
		m_articleContentListener = articleContentListener;
	}

	public void setWebContentListener(WebContentListener webContentListener) {
		m_webContentListener = webContentListener;
	}

	public void setArticle(LNEArticle article) {
		m_article = article;
		// Press-review articles show their source and date and the read-externally button, and
		// hide the web part with the comments. Other articles get the reverse.
		if (article.isFromPressReview()) {
			String articleDate = LiteArticleView.DISPLAY_DATE_FORMAT
					.format(article.date.getTime());
			m_articleSource.setText(article.sourceName + " - " + articleDate);
			m_articleSource.setVisibility(View.VISIBLE);
			m_readExternalButton.setVisibility(View.VISIBLE);
			m_webArticlePart.setVisibility(View.GONE);
		} else {
			m_articleSource.setText("");
			m_articleSource.setVisibility(View.GONE);
			m_readExternalButton.setVisibility(View.GONE);
			m_webArticlePart.setVisibility(View.VISIBLE);
		}
		// Clears the state of the previous article: the related list is emptied, the comment box
		// is cleared and the status returns to loading until related results or an error arrive.
		m_relatedList.setAdapter(null);
		m_newCommentText.setText("");
		m_relatedArticlesFailed = false;
		m_relatedStatus.setText(R.string.loadingRelatedArticles);
		m_relatedStatus.setVisibility(View.VISIBLE);
		m_newCommentText.clearFocus();

		// Blanks the WebView before the new page loads. The asset base URL lets relative
		// references in the template resolve against the assets templates folder.
		m_articleView.loadUrl("about:blank");
		String htmlToLoad = ArticleTemplateFactory.applyTemplate(getContext(), article);
		m_articleView.loadDataWithBaseURL(
				"file:///android_asset/templates/article/article_content_template.html", htmlToLoad,
				"text/html; charset=utf-8", "UTF-8", null);
		// Returns to the top, since the container otherwise keeps the scroll position of the
		// previous article.
		m_scrollingContainer.scrollTo(0, 0);
		m_articleFooter.setFavorite(m_article.favorite);
	}

	/**
	 * The message is a string resource id, because setText(int) looks it up. The flag set here
	 * makes the status text tappable for a retry.
	 */
	public void onRelatedArticlesError(int message) {
		m_relatedArticlesFailed = true;
		m_relatedStatus.setText(message);
		m_relatedStatus.setVisibility(View.VISIBLE);
	}

	public void populateRelatedList(List<LNEArticle> relatedArticles) {
		// The scroll position is read before the adapter changes and restored afterwards, so the
		// list arriving does not move the reader.
		int previousY = m_scrollingContainer.getScrollY();
		ArticlesListAdapter list = new ArticlesListAdapter(getContext(),
				relatedArticles);
		// Tapping a related article goes to the web-content listener. Share and favorite go to the
		// content listener, just as they do for the main article.
		list.setArticleClickListener(new ArticleClickListener() {
			@Override
			public void onContentClick(LNEArticle article) {
				if (m_webContentListener != null) {
					m_webContentListener.onRelatedArticleClick(article);
				}
			}

			@Override
			public void onShareClick(LNEArticle article) {
				if (m_articleContentListener != null) {
					m_articleContentListener.onShareClick(article);
				}
			}

			@Override
			public void onFavoriteClick(LNEArticle article) {
				if (m_articleContentListener != null) {
					m_articleContentListener.onFavoriteClick(article);
				}
			}
		});
		m_relatedList.setAdapter(list);
		m_relatedStatus.setVisibility(View.GONE);
		m_scrollingContainer.scrollTo(0, previousY);
	}

	public void resetCommentText() {
		m_newCommentText.setText("");
	}

	public void refreshFavoriteState(LNEArticle favorite) {
		// When the changed article equals the displayed one, the footer takes its flag. Otherwise
		// the footer re-syncs from the displayed article. The related list is updated in both
		// cases.
		if (favorite.equals(m_article)) {
			m_articleFooter.setFavorite(favorite.favorite);
		} else if (m_article != null) {
			m_articleFooter.setFavorite(m_article.favorite);
		}
		m_relatedList.setFavorite(favorite);
	}

	public void setTouchInterceptor(OnTouchListener onTouchListener) {
		m_touchInterceptor = onTouchListener;
	}

	/**
	 * Shows or hides the whole related-articles section, including its status text.
	 */
	public void enableRelatedArticles(boolean b) {
		if (b) {
			m_relatedArticlesPart.setVisibility(View.VISIBLE);
		} else {
			m_relatedArticlesPart.setVisibility(View.GONE);
		}
	}
}
