package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.webservices.classic.callbacks.FavoriteArticlesCallback;
import com.elvavia.lne.webservices.classic.callbacks.FavoriteRefreshCallback;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;

import java.util.List;

/** 
 * Synchronise la liste des favoris avant de lancer le traitement
 * de la classe enfant (processAfterRefresh). Le traitement est
 * lancé même en cas d'échec de la mise à jour des favoris.
 */
public abstract class FavoriteRefreshProcessor<T extends FavoriteRefreshCallback> extends Processor implements FavoriteArticlesCallback
{
	protected final String m_userId;
	protected T m_callback=null;
	
	public FavoriteRefreshProcessor(QueueProvider queue_,String user_id_,T callback_)
	{
		super(queue_);
		m_userId=user_id_;
		m_callback=callback_;
	}
	
	public void setCallback(T callback_)
	{ m_callback=callback_; }
	
	
	
	@Override
	final public void process()
	{
		new FavoriteArticlesProcessor(getProvider(),m_userId,this).process();
	}
	
	
	
	@Override
	public void onFavoriteArticlesFailure(Throwable exception)
	{
		exception.printStackTrace();
		// A failed refresh is only logged; the subclass request still runs.
		processAfterRefresh();
	}
	
	@Override
	public void onFavoriteArticles(List<LNEArticle> press_,List<LNEArticle> globe_)
	{
		if(m_callback!=null)
		{ m_callback.onFavoriteRefresh(press_,globe_); }
		processAfterRefresh();
	}
	
	
	
	protected abstract void processAfterRefresh();
}
