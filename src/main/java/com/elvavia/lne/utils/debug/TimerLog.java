/*
 * Keeps named start timestamps in a static map: start records the current wall-clock time under a
 * label, and end removes that entry and logs the elapsed time. Because end removes the entry, each
 * start pairs with one end only.
 */
package com.elvavia.lne.utils.debug;

import android.util.Log;

import java.util.HashMap;

/**
 * Class used to display chronometers in log to track loading time
 * This is using a class with statics methods so this can be called easily everywhere in the app when needed without having to refer on a timer
 * This uses System.currentTimeMillis()
 */
public class TimerLog
{
	private static final String TAG = TimerLog.class.getSimpleName();
	// map containing all the timers currently running that are indexed by a label
	// The map returns the milliseconds at start
	private static final HashMap<String, Long> s_timersMap = new HashMap<>();
	
	/**
	 * Starts a timer with a specified label
	 * @param label the label of the timer to declare (Any existing timer referenced by this label will be overwritten)
	 */
	public static void start(String label )
	{
		s_timersMap.put( label, System.currentTimeMillis() );
		Log.i( TAG, "Timer [" + label + "] START" );
	}
	
	/**
	 * Ends a timer referenced by the label
	 * Logs the time expressed in ms
	 * @param label the label of the timer to get the time from
	 */
	public static void end(String label )
	{
		// Removing the entry, rather than only reading it, makes a second end for the same label
		// log the warning below.
		Long startTime = s_timersMap.remove( label );
		if( startTime != null )
		{
			// Started at 1000 and ended at 1250 logs "END : 250ms"; the wall clock can be reset
			// while a timer runs, which can make the result wrong or negative.
			long elapsedTimeInMs = (System.currentTimeMillis() - startTime) ;
			Log.i( TAG, "Timer [" + label + "] END : " + elapsedTimeInMs + "ms" );
		}
		else
		{
			Log.w( TAG, "Trying to end Timer [" + label + "] that was not started yet" );
		}
	}
}
