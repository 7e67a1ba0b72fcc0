/*
 * Formats and parses date strings shaped like yyyy-MM-ddTHH:mm:ssZ; formatting always uses UTC, so
 * the literal Z suffix matches the real offset.
 */
package com.elvavia.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CommonDateFormatFactory {
	
	//	ISO 8601
	public static SimpleDateFormat createDateFormat(){
		SimpleDateFormat dtf=new SimpleDateFormat("yyyy-MM-dd"+"'T'"+"HH:mm:ss"+"'Z'",Locale.getDefault());
		dtf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dtf;
	}
	
	/**
	 * Reads only fixed offsets: characters 0-3 are the year, 5-6 the month minus one (Calendar
	 * months start at 0), and 8-9 the day. The time of day keeps the current clock time in the
	 * default zone. A string shorter than ten characters throws.
	 */
	public static Calendar getDateFromFormatedString(String date){
		Calendar cal=Calendar.getInstance();
		
		int years=Integer.valueOf(date.substring(0,4));
		int month=Integer.valueOf(date.substring(5,7))-1;
		int day=Integer.valueOf(date.substring(8,10));
		
		cal.set(years,month,day);
		return cal;
	}
	
}
