/*
 * Describes each app section by its launch page icon, title and subtitle, the activity it opens by
 * default, and its starting destination. The order of the constants matters, because the launch
 * pages and the layouts refer to tabs by ordinal.
 */
package com.elvavia.lne.ui.enums;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.activities.NewspaperActivity;
import com.elvavia.lne.ui.activities.PressReviewActivity;
import com.elvavia.lne.ui.activities.WebSiteActivity;

/**
 * The app's sections, in the order of the home screen's launch pages.
 */
public enum Tab
{
	PRESS_REVIEW( R.drawable.launch_press_review, R.string.launchPressReview,
			R.string.launchPressReviewSubtext, PressReviewActivity.class ),
	NEWSPAPER( R.drawable.launch_newspaper, R.string.launchNewspaper,
			R.string.launchNewspaperSubtext, NewspaperActivity.class ),
	WEBSITE( R.drawable.launch_website, R.string.launchWebSite,
			R.string.launchWebSiteSubtext, WebSiteActivity.class );

	private final int m_launchIconId;
	private final int m_launchTextId;
	private final int m_launchSubtextId;
	private final Class<?> m_defaultActivityClass;

	Tab( int launchIconId, int launchTextId, int launchSubtextId, Class<?> defaultActivityClass )
	{
		m_launchIconId = launchIconId;
		m_launchTextId = launchTextId;
		m_launchSubtextId = launchSubtextId;
		m_defaultActivityClass = defaultActivityClass;
	}

	/**
	 * The tab of an ordinal, as the layouts give it.
	 */
	public static Tab valueOf( int ordinal )
	{
		// Overloads the generated valueOf(String). An ordinal outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException, and reordering the constants changes what the layouts
		// point to.
		return values()[ ordinal ];
	}

	public int getLaunchIconId()
	{
		return m_launchIconId;
	}

	public int getLaunchTextId()
	{
		return m_launchTextId;
	}

	public int getLaunchSubtextId()
	{
		return m_launchSubtextId;
	}

	public Class<?> getDefaultActivityClass()
	{
		return m_defaultActivityClass;
	}

	/**
	 * Where opening the section leads.
	 */
	public NavigationDestination getDefaultStartPoint()
	{
		// Each start point opens the tab's default activity: the edition of the day in
		// PressReviewActivity, the kiosk in NewspaperActivity and the home page in
		// WebSiteActivity. WEBSITE falls to the default branch, and so would any new tab.
		switch( this )
		{
			case PRESS_REVIEW:
				return NavigationDestination.PressReview_EDITION_OF_THE_DAY;
			case NEWSPAPER:
				return NavigationDestination.Newspaper_KIOSK;
			default:
				return NavigationDestination.WebSite_HOME;
		}
	}
}
