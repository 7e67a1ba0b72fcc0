/*
 * Holds one comment's id, posting date, author name, text and author thumbnail URL, all set once
 * in the constructor.
 */
package com.elvavia.lne.manager.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LNEComment
{
	/**
	 * Uppercase HH reads 24-hour values from 0 to 23, like the HH pattern in LNEArticle's
	 * format.
	 */
	public static final SimpleDateFormat COMMENT_DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	
	public final String commentID;
	public final Calendar date;
	public final String userName;
	
	public final String content;
	/**
	 * Stored as given; unlike LNEArticle.imageUrl, it does not pass through a check that turns
	 * empty or "null" text into null.
	 */
	public final String urlUserThumbnail;
	
	
	
// =========================================================================
// Public methods
// =========================================================================
	
	public LNEComment( String id, Calendar date, String userName, String content, String urlUserThumbnail ) {
		super();
		// The constructor's id parameter is kept under the name commentID.
		this.commentID = id;
		this.date = date;
		this.userName = userName;
		this.content = content;
		this.urlUserThumbnail = urlUserThumbnail;
	}
	
}
