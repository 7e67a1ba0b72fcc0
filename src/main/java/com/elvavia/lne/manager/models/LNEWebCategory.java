/*
 * Models a web-site category with a sort index and an article total; compareTo sorts ascending by
 * index, so index 1 comes before 4.
 */
package com.elvavia.lne.manager.models;

public class LNEWebCategory extends LNECategory implements Comparable<LNEWebCategory>
{
	
	private final int index;										// index by which this category must be ordered
	/**
	 * A boxed Integer, so it may be null when no total is known.
	 */
	public final Integer totalArticles;
	
	
	
// =========================================================================
// Public methods
// =========================================================================
	
	public LNEWebCategory( String id, String title, int index, Integer totalArticles ) {
		super( id, title );
		this.index = index;
		this.totalArticles = totalArticles;
	}
	
	@Override
	public int compareTo( LNEWebCategory another ){
		return ( index - another.index );
	}
	
}
