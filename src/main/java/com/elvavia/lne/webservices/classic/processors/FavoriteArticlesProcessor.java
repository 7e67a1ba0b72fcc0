/*
 * Fetches the user's favorite cards with the getFavoriteCards command and delivers them to a
 * FavoriteArticlesCallback as two lists. handleResponse parses the full article list and marks
 * each article as a favorite. It then sorts each article into the press-review list or the other
 * list and calls onFavoriteArticles with the press list first. FavoriteRefreshProcessor runs this
 * class, with itself as the callback, before its own request. All failures go to
 * onFavoriteArticlesFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.webservices.classic.callbacks.FavoriteArticlesCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteArticlesProcessor extends Processor
{
	private final String m_userId;
	private FavoriteArticlesCallback m_callback=null;
	
	
	public FavoriteArticlesProcessor(QueueProvider queue_,String user_id_,FavoriteArticlesCallback callback_)
	{
		super(queue_);
		m_userId=user_id_;
		m_callback=callback_;
	}
	
	public void setCallback(FavoriteArticlesCallback callback_)
	{ m_callback=callback_; }
	
	
	
	@Override
	public void process()
	{
		try
		{
			JSONObject json=new JSONObject();
			json.put("cmd","getFavoriteCards");
			json.put("userID",m_userId);
			
			UTF8JsonRequest request=new UTF8JsonRequest("https://api.publisher.example/ws/ws.php",json,this,this);
			request.setShouldCache(false);
			sendRequest(request);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onFavoriteArticlesFailure(e); }
		}
	}
	
	@Override
	protected void handleError(Exception exception_)
	{
		if(m_callback!=null)
		{ m_callback.onFavoriteArticlesFailure(exception_); }
	}
	
	@Override
	protected void handleResponse(JSONObject response_)
	{
		try
		{
			// on vérifie la cohérence de la réponse
			List<LNEArticle> results=LNEParserFactory.parseFullArticlesList(response_);
			
			// Flagging and splitting happen only when a callback is set. With no callback, the
			// parsed articles are left as the parser returned them.
			if(m_callback!=null)
			{
				// Fresh lists are built for each reply. An empty reply still leads to a call, with
				// two empty lists.
				ArrayList<LNEArticle> press=new ArrayList<LNEArticle>();
				ArrayList<LNEArticle> docu=new ArrayList<LNEArticle>();
				
				for(final LNEArticle result : results)
				{
					// invariant : tous les articles retournés par cette commande
					//             doivent avoir l'état favorite à true
					result.favorite=true;
					//
					// on ajoute l'article à la liste correspondant à son type
					if(result.isFromPressReview())
					{ press.add(result); }
					else
					{ docu.add(result); }
				}
				//
				m_callback.onFavoriteArticles(press,docu);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onFavoriteArticlesFailure(e); }
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onFavoriteArticlesFailure(e); }
		}
		catch(WebServiceException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onFavoriteArticlesFailure(e); }
		}
	}
}
