/*
 * Compares the dates of press review editions by day.
 */
package com.elvavia.lne.utils.parsing;

import java.util.Calendar;

public class ParsingUtils
{
	/**
	 * Two dates are the same edition when they fall on the same day, whatever the time. Two null
	 * dates are equal; a null date never equals a set one.
	 */
	public static boolean areEditionDatesEqual( Calendar date1, Calendar date2 )
	{
		if( date1 == null || date2 == null )
			return date1 == date2;
		// Each calendar is read in its own time zone. 08:00 and 23:00 of one day match, while the
		// last day of one year and the first day of the next do not.
		return date1.get( Calendar.YEAR ) == date2.get( Calendar.YEAR )
			&& date1.get( Calendar.DAY_OF_YEAR ) == date2.get( Calendar.DAY_OF_YEAR );
	}
}
