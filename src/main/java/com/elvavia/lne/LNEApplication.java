/*
 * Keeps the running application in a static field so that classes without a context can read
 * string resources. It starts the preferences manager once per process. It also maps the user's
 * notification types onto push tags: each tag is either sent or deleted, so calling
 * setOneSignalTags again after the user changes the choices brings the device's tags back in line.
 */
package com.elvavia.lne;

import android.app.Application;

import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.onesignal.OneSignal;

import java.util.List;

/**
 * The application: sets up the saved data at start and keeps the push tags in line with the
 * user's notification choices.
 */
public class LNEApplication extends Application
{
	/** Push tag of the articles notifications (notification type 1) */
	private static final String NEWS_TAG = "news";
	/** Push tag of the newspaper issues notifications (notification type 2) */
	private static final String DOCUMENTS_TAG = "elvavia_pvn1_2428";

	private static LNEApplication s_instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// sGetString reads this field, so it may only be called once onCreate has run.
		s_instance = this;
		LNEPreferences.initManager( this );
	}

	/**
	 * A string of the app's resources, for the classes that hold no context.
	 */
	public static String sGetString( int resId )
	{
		return s_instance.getString( resId );
	}

	/**
	 * Tags the device for the notifications the user chose (1: articles, 2: newspaper issues),
	 * and removes the tags of the others.
	 */
	public static void setOneSignalTags( LNEUser user )
	{
		List<Integer> notifications = user.notifications;
		// A null list clears both tags. For example, notifications [2] deletes the news tag and
		// sends the documents tag with the value "1".
		setTag( NEWS_TAG, notifications != null && notifications.contains( 1 ) );
		setTag( DOCUMENTS_TAG, notifications != null && notifications.contains( 2 ) );
	}

	private static void setTag( String tag, boolean on )
	{
		if( on )
			OneSignal.sendTag( tag, "1" );
		else
			OneSignal.deleteTag( tag );
	}
}
