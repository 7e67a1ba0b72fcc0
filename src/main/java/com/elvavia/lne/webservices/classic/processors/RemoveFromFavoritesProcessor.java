/*
 * Removes one article from a user's favorites. process() sends the user id and the article's id as
 * cardID. When LNEParserFactory.parseSuccess accepts the reply, the article's favorite flag is
 * cleared and the same article is passed to onChangedFavoriteState. The article object belongs to
 * the caller and is changed in place. A failure leaves the flag as it was and reports the article
 * together with the exception.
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

public class RemoveFromFavoritesProcessor extends Processor {
	private final String m_userId;
	/**
	 * Used to build the request, then changed and handed back in the callback; getArticle returns
	 * this same instance.
	 */
	private final LNEArticle m_article;
	private ChangeFavoriteStateCallback m_callback;
	
	public RemoveFromFavoritesProcessor(QueueProvider provider, final String userId, LNEArticle article, ChangeFavoriteStateCallback callback) {
		super(provider);
		
		m_userId = userId;
		m_article = article;
		m_callback = callback;
	}
	
	public void setCallback(ChangeFavoriteStateCallback callback) {
		m_callback = callback;
	}
	
	public LNEArticle getArticle() {
		return m_article;
	}

	@Override
	public void process() {
		try {
			JSONObject object = new JSONObject();
			object.put(ProcessingValues.RequestFields.CMD, ProcessingValues.Commands.REMOVE_FROM_FAVORITES);
			object.put(ProcessingValues.RequestFields.USER_ID, m_userId);
			object.put(ProcessingValues.RequestFields.CARD_ID, m_article.id);

			UTF8JsonRequest request = new UTF8JsonRequest(ProcessingValues.LNE_API_URL, object, this, this);
			request.setShouldCache(false);
			
			sendRequest(request);
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onChangeFavoriteStateFailure(m_article, e);
			}
		}
		
	}

	@Override
	protected void handleError(Exception e) {
		if(m_callback != null) {
			m_callback.onChangeFavoriteStateFailure(m_article, e);
		}
		
	}

	@Override
	protected void handleResponse(JSONObject response) {
		try {
			// The flag is cleared only if parseSuccess returns without throwing; a JSONException
			// or WebServiceException skips the next lines and reports a failure.
			LNEParserFactory.parseSuccess(response);
			// Changes the caller's article directly, so every holder of that object sees favorite
			// false before the callback runs.
			m_article.favorite=false;
			if(m_callback != null) {
				m_callback.onChangedFavoriteState(m_article);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onChangeFavoriteStateFailure(m_article, e);
			}
		} catch (WebServiceException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onChangeFavoriteStateFailure(m_article, e);
			}
		}
		
	}
}
