/*
 * Adds comments and related articles to an article screen. The shown article, its related list,
 * the loaded comment page and that page's range are static, so they outlive an activity instance
 * and are reused by populateArticleAndPlus instead of being fetched again. Comments and related
 * articles are requested from the web service and arrive in callbacks that ignore any reply not
 * meant for the current article. Comments page in steps of 20 through the list's header and
 * footer, and a failure flag turns the comments button into a retry.
 */
package com.elvavia.lne.ui.activities;

import android.graphics.Point;
import android.support.annotation.CallSuper;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.common.CommentCommons;
import com.elvavia.lne.ui.listeners.HeaderAndFooterOnClickListener;
import com.elvavia.lne.ui.listeners.WebContentListener;
import com.elvavia.lne.ui.views.SegmentedListView;
import com.elvavia.lne.ui.views.common.CustomSlideAnimator;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.classic.callbacks.AddCommentCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleCommentsCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleRelatedCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.util.List;

public abstract class ArticlesAndPlusActivity extends ArticlesActivity implements ArticleCommentsCallback, WebContentListener,
		ArticleRelatedCallback, AddCommentCallback
{
  /**
   * Child indices of m_commentsAnimator: the default content and the comments list.
   */
  private static class CommentsAnimatorChild
  {
    private static final int DEFAULT_CONTENT   = 0;
    private static final int ARTICLE_COMMENTS  = 1;
  }

  private CustomSlideAnimator m_commentsAnimator;
  private SegmentedListView m_commentsList;

  /**
   * Static so the shown article and its loaded extras survive the activity being recreated; null
   * means no article is shown.
   */
  private static LNEArticle s_currentArticle;
  private static List<LNEArticle> s_related;
  private static List<LNEComment> s_comments;
  private static Point s_commentsRange;
  /**
   * The range requested next; s_commentsRange changes only once a reply for it arrives.
   */
  private Point m_commentsRangeToLoad;
  /**
   * True after the last comments request failed, until a new request starts or one succeeds.
   */
  private boolean m_commentsFailure;

  static void clearArticlesAndPlusStaticData()
  {
    s_currentArticle = null;
    s_related = null;
    s_comments = null;
    s_commentsRange = null;
  }



  @Override
  @CallSuper
  protected void initViews()
  {
    m_commentsAnimator  = (CustomSlideAnimator) findViewById(R.id.commentsAnimator);
    m_commentsList      = (SegmentedListView) findViewById(R.id.commentsList);
    // The 20 in both labels matches the page step used by the header and footer clicks.
    m_commentsList.setHeaderAndFooter(getString(R.string.clickToGoPrev, 20), getString(R.string.clickToGoNext, 20));
  }

  @Override
  @CallSuper
  protected void initListeners()
  {
    m_commentsList.setHeaderAndFooterOnClickListener(new HeaderAndFooterOnClickListener()
    {
      @Override
      public void onHeaderClick()
      {
        // Moves one page of 20 back, so range (21,40) becomes (1,20); the footer moves forward the
        // same way.
        Point prevRange = new Point(s_commentsRange.x - 20, s_commentsRange.y - 20);
        onCommentsRangeChanged(prevRange);
      }

      @Override
      public void onFooterClick()
      {
        Point nextRange = new Point(s_commentsRange.x + 20, s_commentsRange.y + 20);
        onCommentsRangeChanged(nextRange);
      }
    });
  }



	protected final void clearCurrentArticle()
  {
    s_currentArticle = null;
    s_related = null;
		clearCommentsList();
  }

  protected final void setCurrentArticle(LNEArticle article)
  {
    s_currentArticle = article;
  }

	protected final LNEArticle getCurrentArticle()
	{
		return s_currentArticle;
	}

  @Override
  protected final boolean hasArticleToDisplay()
  {
    return s_currentArticle != null;
  }

  protected abstract void swipeToArticle();
  protected abstract void showArticleContent(LNEArticle article);

  protected final void populateArticleAndPlus()
  {
    // Cached comments and related articles are reused when present. Otherwise the first comments
    // page (1,20) is requested, and related articles are requested only when the category is real.
    showArticleContent(s_currentArticle);
    swipeToArticle();

    if (s_comments != null)
      populateCommentsList();
    else
    {
      m_commentsRangeToLoad = new Point(1, 20);
      processArticleComments();
    }

    if (s_related != null)
      getArticleContentView().populateRelatedList(s_related);
    else if (categoryIsReal())
      processArticleRelated(s_currentArticle, getCategory(), this);

    invalidateOptionsMenu();
  }

	/**
	 * A category is real when the current article maps to a stored web category whose id is not
	 * "0".
	 */
	protected boolean categoryIsReal()
	{
		LNEWebCategory category = getCategory();

		if (category == null)
			return false;
		else return !category.id.equals("0");
	}

	protected LNEWebCategory getCategory()
	{
		// Needs a current article; findCategory looks it up among the stored web categories.
		return s_currentArticle.findCategory(LNEPreferences.loadWebCategories());
	}

	private void populateCommentsList()
  {
    CommentCommons.populateCommentsList(this, m_commentsList, s_comments, s_commentsRange);
  }

  protected final void clearCommentsList()
  {
    s_comments = null;
    s_commentsRange = null;
    // Drops the adapter too, so the previous article's comments are not left on screen.
    m_commentsList.setAdapter(null);
  }

  private void onCommentsRangeChanged(Point newCommentsRange)
  {
    ActivityUtils.showToast(this, R.string.commentsLoading);
    m_commentsRangeToLoad = newCommentsRange;
    processArticleComments();
  }

  protected final boolean displayingComments()
  {
    return m_commentsAnimator.getDisplayedChild() == CommentsAnimatorChild.ARTICLE_COMMENTS;
  }

  protected final void toggleInComments()
  {
    m_commentsAnimator.toggleInto(CommentsAnimatorChild.ARTICLE_COMMENTS);
    notifyAZMEPage();
  }

	protected final void toggleOutComments()
	{
		m_commentsAnimator.toggleOut(CommentsAnimatorChild.DEFAULT_CONTENT);
		notifyAZMEPage();
	}

  private void processArticleComments()
  {
    // Reset before each request so a fresh attempt is not treated as failed.
    m_commentsFailure = false;
    processArticleComments(s_currentArticle, m_commentsRangeToLoad, this);
  }



  @Override
  public final void onContentClick(LNEArticle article)
  {
    if (article.hasHtmlContent())
    {
      s_currentArticle = article;
			populateArticleAndPlus();
			invalidateOptionsMenu();
    }
    else ActivityUtils.showToast(this, R.string.emptyArticle);
  }

  @Override
  public final void onArticleCommentsFailure(LNEArticle article, Throwable e)
  {
    // Drops replies for an article that is no longer shown, for example after a related article
    // was opened while the request was running.
    if (s_currentArticle == null || !s_currentArticle.id.equals(article.id))
      return;

		m_commentsFailure = true;
		ActivityUtils.showToast(this, R.string.commentsFailure);
  }

  @Override
  public final void onArticleComments(LNEArticle article, Point commentsRange, List<LNEComment> comments)
  {
    if (s_currentArticle == null || !s_currentArticle.id.equals(article.id))
      return;

		m_commentsFailure = false;
    s_comments = comments;
    s_commentsRange = commentsRange;
    populateCommentsList();
  }

  @Override
  public final void onCommentsClick()
  {
		// Failure is checked first because s_comments stays null after a failed load, which would
		// otherwise report that comments are still loading.
		if (m_commentsFailure)
		{
			ActivityUtils.showToast(this, R.string.reloadingCommentsAfterError);
			processArticleComments();
		}
    else if (s_comments == null)
      ActivityUtils.showToast(this, R.string.commentsStillLoading);
    else if (s_comments.size() == 0)
      ActivityUtils.showToast(this, R.string.emptyCommentsList);
    else toggleInComments();
  }

  @Override
  public final void onAddCommentClick(String comment)
  {
    ActivityUtils.hideKeyboard(this);
    // The waiting view is hidden again in both onAddComment and onAddCommentFailure.
    showWaitingView(true, R.string.addingComment);
    processAddComment(s_currentArticle, comment, this);
  }

  @Override
  public final void onRelatedArticleClick(LNEArticle article)
  {
    if (article.hasHtmlContent())
    {
      // Clears the previous article's comments and related list first, so populateArticleAndPlus
      // fetches new ones instead of reusing them.
      clearCurrentArticle();
      s_currentArticle = article;
      populateArticleAndPlus();
    }
    else ActivityUtils.showToast(this, R.string.emptyArticle);
  }

	@Override
	public void onRelatedArticlesErrorClick()
	{
		if (categoryIsReal())
		{
			ActivityUtils.showToast(this, R.string.reloadingRelatedAfterError);
			processArticleRelated(s_currentArticle, getCategory(), this);
		}
	}

	@Override
	public final void onRelatedArticlesFailure(LNEArticle article, Throwable e)
	{
		if (s_currentArticle == null || !s_currentArticle.id.equals(article.id))
			return;

		int toastRes;

		// error code 8: the article has no related articles
		if (WebServiceException.getLNEErrCode(e) == 8)
			toastRes = R.string.noRelatedArticles;
		else toastRes = R.string.relatedFailure;

		ActivityUtils.showToast(this, toastRes);
		getArticleContentView().onRelatedArticlesError(toastRes);
		// Left null so the next populateArticleAndPlus asks again.
		s_related = null;
	}

  @Override
  public final void onArticleRelated(LNEArticle article, List<LNEArticle> related)
  {
    if (s_currentArticle == null || !s_currentArticle.id.equals(article.id))
      return;

    // Favorite flags are applied before caching, so the related list shows the stored favorite
    // state.
    LNEPreferences.applyWebFavoritism(related);
    s_related = related;
    getArticleContentView().populateRelatedList(s_related);
  }

  @Override
  public final void onAddCommentFailure(Throwable e)
  {
    ActivityUtils.showWarningDialog(this, R.string.webSiteErrorTitle, R.string.addCommentFailure);
    showWaitingView(false);
  }

  @Override
  public final void onAddComment(LNEArticle article)
  {
    getArticleContentView().resetCommentText();
    ActivityUtils.showDialog(this, R.string.commentSent, R.string.commentVerification);
    showWaitingView(false);
  }

}
