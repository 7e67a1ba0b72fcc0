package com.elvavia.lne.manager.models;

/**
 * Declares no methods; implementing it only tags a type, as LNEArticle does.
 */
public interface SearchableItem
{
	
	/**
	 * Marker interface which define a class as a kind of item that we can make a search on among the articles.
	 */
	
}
