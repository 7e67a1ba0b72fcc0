/*
 * Models one article from either the press review or the web site, with its fields set once in the
 * constructor. Only the image URL is normalised there, through checkUrl. isComplete tells whether
 * every required field arrived. compareTo sorts the newest first, then by the higher numeric id.
 * equals matches on id alone. findCategory links the article's section names to a category list,
 * and toAZMEBundle packs id, title and unlock state into an Android Bundle.
 */
package com.elvavia.lne.manager.models;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class LNEArticle implements Comparable<LNEArticle>, SearchableItem
{
	
	/**
	 * isFromPressReview tests only against 0, so any other type value, including -1, counts as
	 * website.
	 */
	private static final int TYPE_PRESSREVIEW = 0;
	private static final int TYPE_WEBSITE = 1;
	
	public static final SimpleDateFormat ARTICLE_DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	
	private final int type;										// the pressReview is 0, the web site is 1
	public final String id;
	public final Calendar date;
	public final String language;
	public final Calendar updateDate;
	public final List<String> authors;
	public final String title;
	public final String subtitle;
	public final String header;
	public final List<String> sections;
	public final String sourceUrl;									// url of the source
	private static String checkUrl( String url ){
		// Null, the empty string and the text "null" in any case (for example "NULL") all become
		// null, so readers test imageUrl only for null.
		return ( url == null || url.equals("") || url.equalsIgnoreCase("null") ? null : url );
	}
	
	public final String sourceName;									// name of the source
	public final String imageUrl;									// url of the thumbnail image
	public final String caption;
	public final String htmlContent;
	public final boolean external;
	public boolean selected;										// true if this LNEArticle is selected
	public boolean favorite = false;
	
	
	
// =========================================================================
// Public methods
// =========================================================================
	
	public boolean isFromPressReview(){
		return ( type == TYPE_PRESSREVIEW );
	}
	
	public boolean isComplete(){
		// A type of -1 marks an article as incomplete, and both lists must hold at least one
		// entry; external, selected and favorite are not checked.
		return ( id != null && type != -1 && date != null && language != null && updateDate != null
			 && authors != null && authors.size() > 0
			 && title != null && subtitle != null && header != null
			 && sections != null && sections.size() > 0
			 && sourceUrl != null && sourceName != null && imageUrl != null && caption != null && htmlContent != null
		);
	}
	
	public boolean hasHtmlContent()
	{
		// An empty string counts as having no content, the same as null.
		return ( htmlContent != null && !htmlContent.equals("") );
	}
	
	public LNEArticle( String id, int type, Calendar date,
					   String language, Calendar updateDate, List<String> authors,
					   String title, String subtitle, String header, List<String> sections,
					   String sourceUrl, String sourceName, String imageUrl,
					   String caption, String htmlContent, boolean external, boolean selected )
	{
		super();
		this.id = id;
		this.type = type;
		this.date = date;
		this.language = language;
		this.updateDate = updateDate;
		this.authors = authors;
		this.title = title;
		this.subtitle = subtitle;
		this.header = header;
		this.sections = sections;
		this.sourceUrl = sourceUrl;
		this.sourceName = sourceName;
		// Only imageUrl goes through checkUrl; sourceUrl and the other strings are stored exactly
		// as passed.
		this.imageUrl = checkUrl( imageUrl );
		this.caption = caption;
		this.htmlContent = htmlContent;
		this.selected = selected;
		this.external = external;
	}
	
	@Override
	public int compareTo( LNEArticle another )
	{
		// Negating the date comparison puts later dates first. On equal dates both ids are parsed
		// as integers, and the larger comes first: ids "12" and "7" give 7 - 12 = -5, so "12"
		// sorts before "7". A non-numeric id throws NumberFormatException.
		int ret = -date.compareTo( another.date );
		if( ret == 0 )
			ret = Integer.valueOf( another.id ) - Integer.valueOf( id );
		return ret;
	}
	
	@Override
	public boolean equals( Object o )
	{
		boolean ret = false;
		if( o instanceof LNEArticle )
		{
			LNEArticle a = (LNEArticle)o;
			// Two articles with the same id are equal even if every other field differs.
			ret = id.equals( a.id );
		}
		return ret;
	}
	
	public Bundle toAZMEBundle( boolean unlocked )
	{
		Bundle b = new Bundle();
		// Only id, title and the caller's unlocked flag go into the Bundle, under these three
		// fixed keys.
		b.putString( "ARTICLE_ID", id );
		b.putString( "ARTICLE_TITLE", title );
		b.putBoolean( "ARTICLE_UNLOCKED", unlocked );
		return b;
	}
	
	public <T extends LNECategory> T findCategory( List<T> categories )
	{
		// Scans categories in list order and returns the first whose title equals any section
		// name; returns null when either list is null or nothing matches.
		if( sections != null && categories != null )
			for( T cat : categories )
				for( String s : sections )
					if( cat.title.equals( s ) )
						return cat;
		return null;
	}
	
}
