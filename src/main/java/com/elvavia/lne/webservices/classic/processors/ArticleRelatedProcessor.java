/*
 * Loads the articles related to a given article after the FavoriteRefreshProcessor base has
 * refreshed the user's favorites; that base's process calls processAfterRefresh whether the
 * refresh succeeded or not. The related-articles command needs a category. If one was given, the
 * request is sent at once. Otherwise a WebSiteCategoriesProcessor is started with this object as
 * its callback, the article's category is looked up in the returned list, and the request follows
 * only when a match is found. Results go to onArticleRelated, and every failure, including a
 * missing category, ends in onRelatedArticlesFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.webservices.classic.callbacks.ArticleRelatedCallback;
import com.elvavia.lne.webservices.classic.callbacks.WebSiteCategoriesCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleRelatedProcessor extends FavoriteRefreshProcessor<ArticleRelatedCallback> implements WebSiteCategoriesCallback
{
	private final LNEArticle m_article;
	/**
	 * Not final because onWebSiteCategories replaces it with the category found in the fetched
	 * list. After that lookup, getCategory returns the result, which may be null.
	 */
	private LNEWebCategory m_category;
	
	
	/**
	 * Processeur de la liste des articles liés à un article
	 * @param queue_
	 * @param user_id_
	 * @param article_
	 * @param category_
	 * @param callback_
	 */
	public ArticleRelatedProcessor(QueueProvider queue_,String user_id_,LNEArticle article_,LNEWebCategory category_,ArticleRelatedCallback callback_)
	{
		super(queue_,user_id_,callback_);
		m_article=article_;
		m_category=category_;
	}
	
	
	
	public LNEArticle getArticle()
	{ return m_article; }
	
	public LNEWebCategory getCategory()
	{ return m_category; }
	
	
	
	@Override
	public void processAfterRefresh()
	{
		// Choosing on m_category lets a caller skip the categories round trip by supplying the
		// category up front.
		if(m_category!=null)
		{ processRelatedArticles(); }
		else
		{ processWebCategories(); } // case 1
	}
	
	private void processRelatedArticles()
	{
		try
		{
			JSONObject json=new JSONObject();
			json.put("cmd","getWebSiteRelatedArticles");
			json.put("userID",m_userId);
			json.put("articleID",m_article.id);
			if(m_category!=null)
			{ json.put("categoryID",m_category.id); }
			
			UTF8JsonRequest request=new UTF8JsonRequest("https://api.publisher.example/ws/ws.php",json,this,this);
			request.setShouldCache(false);
			sendRequest(request);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onRelatedArticlesFailure(m_article,e); }
		}
	}
	
	private void processWebCategories()
	{
		// case 1 - on commence par récupérer une liste des catégories puis on y
		// recherche la catégorie de l'article
		new WebSiteCategoriesProcessor(getProvider(),m_userId,this).process();
	}
	
	@Override
	protected void handleError(Exception exception_)
	{
		if(m_callback!=null)
		{ m_callback.onRelatedArticlesFailure(m_article,exception_); }
	}
	
	@Override
	protected void handleResponse(JSONObject response_)
	{
		try
		{
			// on vérifie la cohérence de la réponse
			List<LNEArticle> articles=LNEParserFactory.parseFullArticlesList(response_);
			
			if(m_callback!=null)
			{ m_callback.onArticleRelated(m_article,articles); }
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onRelatedArticlesFailure(m_article,e); }
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onRelatedArticlesFailure(m_article,e); }
		}
		catch(WebServiceException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onRelatedArticlesFailure(m_article,e); }
		}
	}
	
	@Override
	public void onWebSiteCategoriesFailure(Throwable exception_) // case 2
	{
		if(m_callback!=null)
		{
			// The categories error is kept as the cause, so the original failure stays reachable
			// from the wrapped exception.
			Exception exception=new Exception("Catégorie non fournie et impossible "+
					                          "de la récupérer avec la commande au webservice",
					                          exception_);
			m_callback.onRelatedArticlesFailure(m_article,exception);
		}
	}
	
	@Override
	public void onWebSiteCategories(List<LNEWebCategory> categories_) // case 2
	{
		// findCategory picks the article's category out of the fetched list. A null result leaves
		// no category to query with, so no related-articles request is sent.
		m_category=m_article.findCategory(categories_);
		if(m_category!=null)
		{ processRelatedArticles(); } // case 2
		else if(m_callback!=null)
		{
			Exception exception=new Exception("Catégorie non fournie et impossible "+
					                          "de la retrouver dans la liste");
			m_callback.onRelatedArticlesFailure(m_article,exception);
		}
	}
}
