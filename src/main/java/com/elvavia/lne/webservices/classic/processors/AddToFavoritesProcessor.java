/*
 * Asks the web service to mark an article as a favorite for a user and reports the result through
 * a ChangeFavoriteStateCallback. process sends the addToFavorite command with the user id and the
 * article id under cardID. handleResponse validates the reply with LNEParserFactory.parseSuccess
 * and only then sets the article's favorite flag to true. Every failure, whether it comes from
 * building the JSON, from transport or from parsing, is passed to onChangeFavoriteStateFailure
 * together with the article, and the flag is left unchanged.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.webservices.classic.callbacks.ChangeFavoriteStateCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToFavoritesProcessor extends Processor
{
	private final String m_userId;
	private final LNEArticle m_article;
			
	private ChangeFavoriteStateCallback m_callback=null;
	
	
	public AddToFavoritesProcessor(QueueProvider queue_,String user_id_,LNEArticle article_,ChangeFavoriteStateCallback callback_)
	{
		super(queue_);
		m_userId=user_id_;
		m_article=article_;
		m_callback=callback_;
	}
	
	public void setCallback(ChangeFavoriteStateCallback callback_)
	{ m_callback=callback_; }
	
	
	
	/**
	 * Returns the same article object whose favorite flag handleResponse sets, so the caller sees
	 * that change through it.
	 */
	public LNEArticle getArticle()
	{ return m_article; }
	
	
	
	@Override
	public void process()
	{
		try
		{
			JSONObject json=new JSONObject();
			json.put("cmd","addToFavorite");
			json.put("userID",m_userId);
			json.put("cardID",m_article.id);
			
			UTF8JsonRequest request=new UTF8JsonRequest("https://api.publisher.example/ws/ws.php",json,this,this);
			request.setShouldCache(false);
			sendRequest(request);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onChangeFavoriteStateFailure(m_article,e); }
		}
	}
	
	@Override
	protected void handleError(Exception exception_)
	{
		if(m_callback!=null)
		{ m_callback.onChangeFavoriteStateFailure(m_article,exception_); }
	}
	
	@Override
	protected void handleResponse(JSONObject response_)
	{
		try
		{
			// on vérifie la cohérence de la réponse
			LNEParserFactory.parseSuccess(response_);
			
			// The flag is set before the callback runs, so the listener already sees the new
			// state.
			m_article.favorite=true; // succès de l'ajout aux favoris
			
			if(m_callback!=null)
			{ m_callback.onChangedFavoriteState(m_article); }
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onChangeFavoriteStateFailure(m_article,e); }
		}
		catch(WebServiceException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onChangeFavoriteStateFailure(m_article,e); }
		}
	}
}
