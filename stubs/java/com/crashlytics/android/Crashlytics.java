package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporting service: reported exceptions go to the log, and
 * no report leaves the device.
 */
public class Crashlytics
{
	public static void logException( Throwable throwable )
	{
		Log.e( "Crashlytics", "logged exception", throwable );
	}
}
