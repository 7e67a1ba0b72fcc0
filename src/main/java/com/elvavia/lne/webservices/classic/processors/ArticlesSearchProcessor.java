/*
 * Runs a paged search over either the web site cards or the press cards, after the
 * FavoriteRefreshProcessor base has done its favorites refresh. The constructor maps the
 * SearchType to a command name once. processAfterRefresh then only fills in the user, the query
 * and the range converted from 1-based to 0-based indexes. handleResponse parses a segmented list
 * with LNEParserFactory and passes its total, the original 1-based range and the partial list to
 * onSearchResult. Every error goes to onSearchFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import android.graphics.Point;

import com.elvavia.lne.webservices.classic.callbacks.ArticlesSearchCallback;
import com.elvavia.lne.webservices.classic.enums.SearchType;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.parsers.SegmentedListParsingResult;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesSearchProcessor extends FavoriteRefreshProcessor<ArticlesSearchCallback>
{
	private final String m_searchCommand;
	private final String m_query;
	private final Point m_range_1Based;
	
	
	/**
	 * Recherche dans la liste des articles
	 * @param queue_
	 * @param type_
	 * @param user_id_
	 * @param query_
	 * @param range_
	 * @param callback_
	 */
	public ArticlesSearchProcessor(QueueProvider queue_,SearchType type_,String user_id_,
	                               String query_,Point range_,ArticlesSearchCallback callback_)
	{
		super(queue_,user_id_,callback_);
		
		// Only SEARCH_WEBSITE and SEARCH_PRESS are accepted. Any other value, including null,
		// throws IllegalArgumentException from the constructor, because the final command field
		// must be set here.
		if(type_==SearchType.SEARCH_WEBSITE)
		{ m_searchCommand="searchWebSiteCards"; }
		else if(type_==SearchType.SEARCH_PRESS)
		{ m_searchCommand="searchPressCards"; }
		else throw new IllegalArgumentException("Unknown "+SearchType.class.getSimpleName()+" : "+type_);
		
		m_query=query_;
		m_range_1Based=range_;
	}
	
	
	
	public String getQuery() { return m_query; }
	public String getCommand() { return m_searchCommand; }
	
	public Point getRange()
	{ return m_range_1Based; }
	
	@Override
	public void setCallback(ArticlesSearchCallback callback_)
	{ m_callback=callback_; }
	
	@Override
	public void processAfterRefresh()
	{
		try
		{
			JSONObject json=new JSONObject();
			json.put("cmd",m_searchCommand);
			json.put("userID",m_userId);
			json.put("searchField",m_query);
			// Both bounds are shifted down by one: a range of (11,20) is sent as startCardIndex 10
			// and endCardIndex 19.
			json.put("startCardIndex",m_range_1Based.x-1);
			json.put("endCardIndex",m_range_1Based.y-1);
			
			UTF8JsonRequest request=new UTF8JsonRequest("https://api.publisher.example/ws/ws.php",json,this,this);
			request.setShouldCache(false);
			sendRequest(request);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onSearchFailure(e); }
		}
	}
	
	@Override
	protected void handleError(Exception exception_)
	{
		if(m_callback!=null)
		{ m_callback.onSearchFailure(exception_); }
	}
	
	@Override
	protected void handleResponse(JSONObject response_)
	{
		try
		{
			// on vérifie la cohérence de la réponse
			SegmentedListParsingResult result=LNEParserFactory.parseSegmentedArticlesList(response_);
			
			if(m_callback!=null)
			{ m_callback.onSearchResult(result.total,m_range_1Based,result.partialList); }
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onSearchFailure(e); }
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onSearchFailure(e); }
		}
		catch(WebServiceException e)
		{
			e.printStackTrace();
			if(m_callback!=null)
			{ m_callback.onSearchFailure(e); }
		}
	}
}
