/*
 * Logs page open and close events, and remembers the open page in static state shared by all
 * callers.
 */
package com.elvavia.lne.webservices.azme;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Page tracking: one page is open at a time, from onPageOpen to onPageClose. The pages are
 * written to the log; no tracking service is reached.
 */
public class AZMETagger
{
	private static final String TAG = "AZMETagger";

	private static String s_currentPage;

	public static void onPageOpen( Activity activity, String pageTag, Bundle extras )
	{
		// A second open without a close replaces the remembered page, and the earlier page's close
		// is never logged.
		s_currentPage = pageTag;
		Log.i( TAG, "open " + pageTag + " (" + activity.getClass().getSimpleName() + ")"
				+ ( extras != null ? " " + extras : "" ) );
	}

	public static void onPageClose()
	{
		// Closing when no page is open logs nothing, so repeated closes have no effect.
		if( s_currentPage != null )
			Log.i( TAG, "close " + s_currentPage );
		s_currentPage = null;
	}
}
