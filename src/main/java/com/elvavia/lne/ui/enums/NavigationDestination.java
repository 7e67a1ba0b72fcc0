/*
 * Maps each navigation target to the activity that displays it. Several targets share one
 * activity, and the intent extra stored under EXTRA_TAG carries which target was asked for.
 */
package com.elvavia.lne.ui.enums;

import com.elvavia.lne.ui.activities.MyAccountActivity;
import com.elvavia.lne.ui.activities.NewspaperActivity;
import com.elvavia.lne.ui.activities.PressListActivity;
import com.elvavia.lne.ui.activities.PressReviewActivity;
import com.elvavia.lne.ui.activities.WebFavoritesActivity;
import com.elvavia.lne.ui.activities.WebSiteActivity;

/**
 * The places the navigation leads to, each with the screen that shows it. Contact has none: it
 * opens the mailer.
 */
public enum NavigationDestination
{
	PressReview_EDITION_OF_THE_DAY( PressReviewActivity.class ),
	PressReview_PAST_EDITIONS( PressReviewActivity.class ),
	/**
	 * Not listed in the drawer's adapter, but it still leads to the press review screen.
	 */
	PressReview_REMAKE_SELECTION( PressReviewActivity.class ),
	PressReview_LAST_50_SElECTED( PressListActivity.class ),
	PressReview_FAVORITES( PressListActivity.class ),
	Newspaper_KIOSK( NewspaperActivity.class ),
	WebSite_HOME( WebSiteActivity.class ),
	WebSite_SECTORS( WebSiteActivity.class ),
	WebSite_FAVORITES( WebFavoritesActivity.class ),
	User_ACCOUNT( MyAccountActivity.class ),
	/**
	 * With a null screen, a screen comparison such as the drawer's selection check never matches
	 * this entry against a real activity class.
	 */
	Common_CONTACT( null );

	/** Key of the destination in the intent that opens its screen */
	public static final String EXTRA_TAG = "NAVIGATION_DESTINATION";

	private final Class<?> m_relatedActivityClass;

	NavigationDestination( Class<?> relatedActivityClass )
	{
		m_relatedActivityClass = relatedActivityClass;
	}

	/**
	 * The screen of this destination, or null when it has none.
	 */
	public Class<?> getRelatedActivityClass()
	{
		return m_relatedActivityClass;
	}
}
