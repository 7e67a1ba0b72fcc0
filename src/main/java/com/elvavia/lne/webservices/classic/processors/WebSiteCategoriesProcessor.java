/*
 * Fetches the web site's category list for a user. process() sends the user id under the
 * categories command, and handleResponse passes the list returned by
 * LNEParserFactory.parseWebSiteCategories to onWebSiteCategories. These failures go to
 * onWebSiteCategoriesFailure instead: a failure to build the request, a Volley error, or a
 * JSONException or WebServiceException while parsing.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.webservices.classic.callbacks.WebSiteCategoriesCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSiteCategoriesProcessor extends Processor {
	private final String m_userId;
	/**
	 * Can be replaced or cleared with setCallback before the reply arrives; when it is null, both
	 * outcomes are dropped.
	 */
	private WebSiteCategoriesCallback m_callback;
	
	public WebSiteCategoriesProcessor(QueueProvider provider, final String userId, WebSiteCategoriesCallback callback) {
		super(provider);
		
		m_userId = userId;
		m_callback = callback;
		
	}
	
	public void setCallback(WebSiteCategoriesCallback callback) {
		m_callback = callback;
	}

	@Override
	public void process() {
		try {
			JSONObject object = new JSONObject();
			object.put(ProcessingValues.RequestFields.CMD, ProcessingValues.Commands.GET_WEBSITE_CATEGORIES);
			object.put(ProcessingValues.RequestFields.USER_ID, m_userId);
			
			UTF8JsonRequest request = new UTF8JsonRequest(ProcessingValues.LNE_API_URL, object, this, this);
			// Caching is off, so each call asks the server for the current list rather than
			// reusing a stored reply.
			request.setShouldCache(false);
			
			sendRequest(request);
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onWebSiteCategoriesFailure(e);
			}
		}
		
	}

	@Override
	protected void handleError(Exception e) {
		if(m_callback != null) {
			m_callback.onWebSiteCategoriesFailure(e);
		}
		
	}

	@Override
	protected void handleResponse(JSONObject response) {
		try {
			List<LNEWebCategory> categoriesList = LNEParserFactory.parseWebSiteCategories(response);
			if(m_callback != null) {
				m_callback.onWebSiteCategories(categoriesList);
			}
		} catch (JSONException | WebServiceException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onWebSiteCategoriesFailure(e);
			}
		}
		
	}

}
