/*
 * Loads one page of the articles in a web category, after the FavoriteRefreshProcessor base has
 * run its favorites refresh; the base calls processAfterRefresh once that refresh ends, whether it
 * succeeded or failed. The page is given as a 1-based Point range, and processAfterRefresh sends
 * the getWebSiteDetailsForCategory command. handleResponse parses the reply as a segmented list
 * and passes only its partial list to onCategoryArticles. Each failure reaches
 * onCategoryArticlesFailure with the category and the range attached.
 */
package com.elvavia.lne.webservices.classic.processors;

import android.graphics.Point;

import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.webservices.classic.callbacks.CategoryArticlesCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.parsers.SegmentedListParsingResult;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryArticlesProcessor extends FavoriteRefreshProcessor<CategoryArticlesCallback>
{
	private final LNEWebCategory m_category;
	private final Point m_range_1based;
	
	
	/**
	 * Processeur de la liste des articles d'une catégorie
	 * @param queue_
	 * @param user_id_
	 * @param category_
	 * @param range_
	 * @param callback_
	 */
	public CategoryArticlesProcessor(QueueProvider queue_,String user_id_,LNEWebCategory category_,
			                         Point range_,CategoryArticlesCallback callback_)
	{
		super(queue_,user_id_,callback_);
		m_category=category_;
		m_range_1based=range_; // bornes comptées à partir de 1
	}
	
	public Point getRange()
	{ return m_range_1based; }
	
	public LNEWebCategory getCategory()
	{ return m_category; }
	
	@Override
	public void setCallback(CategoryArticlesCallback callback_)
	{ m_callback=callback_; }
	
	
	
	@Override
	public void processAfterRefresh()
	{
		try
		{
			JSONObject json=new JSONObject();
			json.put("cmd","getWebSiteDetailsForCategory");
			json.put("userID",m_userId);
			json.put("categoryID",m_category.id);
			// Unlike the comments and search commands, only the start is shifted here: a range of
			// (1,20) is sent as startArticleIndex 0 and endArticleIndex 20.
			json.put("startArticleIndex",m_range_1based.x-1);
			json.put("endArticleIndex",m_range_1based.y); // le endIndex n'est pas décalé
			
			UTF8JsonRequest request=new UTF8JsonRequest("https://api.publisher.example/ws/ws.php",json,this,this);
			request.setShouldCache(false);
			sendRequest(request);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onCategoryArticlesFailure(m_category,m_range_1based,e); }
		}
	}
	
	@Override
	protected void handleError(Exception exception_)
	{
		if(m_callback!=null)
		{ m_callback.onCategoryArticlesFailure(m_category,m_range_1based,exception_); }
	}
	
	@Override
	protected void handleResponse(JSONObject response_)
	{
		try
		{
			// on vérifie la cohérence de la réponse
			SegmentedListParsingResult result=LNEParserFactory.parseSegmentedArticlesList(response_);
			
			// The total returned by the parser is not passed on. The callback receives only the
			// category, the 1-based range and the articles of this page.
			if(m_callback!=null)
			{ m_callback.onCategoryArticles(m_category,m_range_1based,result.partialList); }
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onCategoryArticlesFailure(m_category,m_range_1based,e); }
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onCategoryArticlesFailure(m_category,m_range_1based,e); }
		}
		catch(WebServiceException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onCategoryArticlesFailure(m_category,m_range_1based,e); }
		}
	}
}
