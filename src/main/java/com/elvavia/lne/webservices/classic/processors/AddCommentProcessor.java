/*
 * Posts a user's comment on an article to the web service and reports the outcome through an
 * AddCommentCallback. process builds the commentWebSiteArticle command from the user, the article
 * and the text, then sends it with this processor passed as both listener arguments.
 * handleResponse checks the reply with LNEParserFactory.parseSuccess, and handleError receives
 * transport failures. Every failure path, including a JSONException while building the request,
 * goes to onAddCommentFailure, and each callback call is skipped when no callback is set.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.webservices.classic.callbacks.AddCommentCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentProcessor extends Processor
{
	private final LNEUser m_user;
	private final LNEArticle m_article;
	private final String m_comment_text;
	
	/**
	 * Not final so that setCallback can replace or clear it; while it is null, results and
	 * failures are dropped without notice.
	 */
	private AddCommentCallback m_callback=null;
	
	
	public AddCommentProcessor(QueueProvider queue_,LNEUser user_,LNEArticle article_,
							   String comment_text_,AddCommentCallback callback_)
	{
		super(queue_);
		m_user=user_;
		m_article=article_;
		m_comment_text=comment_text_;
		m_callback=callback_;
	}
	
	public void setCallback(AddCommentCallback callback_)
	{ m_callback=callback_; }
	
	
	@Override
	public void process()
	{
		try
		{
			JSONObject json=new JSONObject();
			json.put("cmd","commentWebSiteArticle");
			json.put("userID",m_user.userId);
			json.put("articleID",m_article.id);
			json.put("userName",m_user.getName());
			json.put("userEmail",m_user.mail);
			json.put("userComment",m_comment_text);
			
			UTF8JsonRequest request=new UTF8JsonRequest("https://api.publisher.example/ws/ws.php",json,this,this);
			// Caching is turned off so that each submission reaches the server instead of being
			// answered from a stored response.
			request.setShouldCache(false);
			sendRequest(request);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onAddCommentFailure(e); }
		}
	}
	
	@Override
	protected void handleError(Exception exception_)
	{
		if(m_callback!=null)
		{ m_callback.onAddCommentFailure(exception_); }
	}
	
	@Override
	protected void handleResponse(JSONObject response_)
	{
		try
		{
			// on vérifie la cohérence de la réponse
			LNEParserFactory.parseSuccess(response_);
			
			// Success is reported with the original article, and only after parseSuccess has
			// returned without throwing.
			if(m_callback!=null)
			{ m_callback.onAddComment(m_article); }
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onAddCommentFailure(e); }
		}
		catch(WebServiceException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onAddCommentFailure(e); }
		}
	}
}
