/*
 * Turns start and end dates given as yyyy-MM-dd text into Calendar fields. Text that cannot be
 * parsed makes the constructor throw ParseException, and then no object is created.
 */
package com.elvavia.lne.manager.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LNESubscription
{
	public static final SimpleDateFormat WEBSERVICE_SUBSCRIPTION_DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd" );
	
	public final Calendar startDate;
	public final Calendar endDate;
	
	
	
// =========================================================================
// Public methods
// =========================================================================
	
	public LNESubscription( String startWebserviceString, String endWebserviceString ) throws ParseException
	{
		super();
		
		startDate = Calendar.getInstance();
		// The pattern has no time part, so each Calendar holds midnight of the parsed day in the
		// default time zone.
		startDate.setTime( WEBSERVICE_SUBSCRIPTION_DATE_FORMAT.parse( startWebserviceString ) );
		
		endDate = Calendar.getInstance();
		endDate.setTime( WEBSERVICE_SUBSCRIPTION_DATE_FORMAT.parse( endWebserviceString ) );
	}
	
}
