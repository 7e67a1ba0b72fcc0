/*
 * Fetches one page of comments for an article and hands the parsed list to an
 * ArticleCommentsCallback. The caller gives a 1-based range as a Point, with x as the first
 * comment and y as the last. process converts both ends to 0-based indexes for the
 * getWebSiteArticleComments command. handleResponse parses the reply with
 * LNEParserFactory.parseCommentsList and returns the list together with the article and the
 * original 1-based range. JSON errors, ParseException and service errors all reach
 * onArticleCommentsFailure with the article.
 */
package com.elvavia.lne.webservices.classic.processors;

import android.graphics.Point;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.webservices.classic.callbacks.ArticleCommentsCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCommentsProcessor extends Processor
{
	private final String m_userId;
	private final LNEArticle m_article;
	/**
	 * x and y are read as 1-based bounds. The stored Point is the caller's object, and it is
	 * returned unchanged by getRange and in the success callback.
	 */
	private final Point m_range_1based;
	private ArticleCommentsCallback m_callback=null;
	
	
	public ArticleCommentsProcessor(QueueProvider queue_,String user_id_,LNEArticle article_,
									Point range_,ArticleCommentsCallback callback_)
	{
		super(queue_);
		m_userId=user_id_;
		m_article=article_;
		m_range_1based=range_; // bornes comptées à partir de 1
		m_callback=callback_;
	}
	
	public Point getRange()
	{ return m_range_1based; }
	
	public LNEArticle getArticle()
	{ return m_article; }
	
	public void setCallback(ArticleCommentsCallback callback_)
	{ m_callback=callback_; }
	
	
	
	@Override
	public void process()
	{
		try
		{
			JSONObject json=new JSONObject();
			json.put("cmd","getWebSiteArticleComments");
			json.put("userID",m_userId);
			json.put("articleID",m_article.id);
			// Both bounds are shifted down by one: a range of (1,10) is sent as startCommentIndex
			// 0 and endCommentIndex 9.
			json.put("startCommentIndex",m_range_1based.x-1);
			json.put("endCommentIndex",m_range_1based.y-1);
			
			UTF8JsonRequest request=new UTF8JsonRequest("https://api.publisher.example/ws/ws.php",json,this,this);
			request.setShouldCache(false);
			sendRequest(request);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onArticleCommentsFailure(m_article,e); }
		}
	}
	
	@Override
	protected void handleError(Exception exception_)
	{
		if(m_callback!=null)
		{ m_callback.onArticleCommentsFailure(m_article,exception_); }
	}
	
	@Override
	protected void handleResponse(JSONObject response_)
	{
		try
		{
			// on vérifie la cohérence de la réponse
			List<LNEComment> commentsList=LNEParserFactory.parseCommentsList(response_);
			
			// The range handed back is the 1-based one the caller gave, not the shifted indexes
			// sent to the server.
			if(m_callback!=null)
			{ m_callback.onArticleComments(m_article,m_range_1based,commentsList); }
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onArticleCommentsFailure(m_article,e); }
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onArticleCommentsFailure(m_article,e); }
		}
		catch(WebServiceException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onArticleCommentsFailure(m_article,e); }
		}
	}
}
