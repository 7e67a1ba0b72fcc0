package com.onesignal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OneSignal push service (not served at the version the app calls): the tags
 * the app sets are kept on the device, and no push server is reached.
 */
public class OneSignal
{
	private static final Map<String, String> s_tags = new HashMap<>();

	public static synchronized void sendTag( String key, String value )
	{
		s_tags.put( key, value );
	}

	public static synchronized void deleteTag( String key )
	{
		s_tags.remove( key );
	}
}
