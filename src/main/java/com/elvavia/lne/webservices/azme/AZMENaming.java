package com.elvavia.lne.webservices.azme;

import java.text.SimpleDateFormat;

/**
 * Formats of the values sent with the tracked pages.
 */
public class AZMENaming
{
	/** Edition dates of the tracked press review pages */
	public static final SimpleDateFormat STAT_DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd" );
}
