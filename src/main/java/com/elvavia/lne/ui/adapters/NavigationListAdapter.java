/*
 * Backs the drawer's expandable list with a fixed tree of items, built once in the constructor. A
 * group is either a NavigationGroup, which carries a tab and a list of children, or a
 * SimpleNavigationItem leaf with a single destination. Group rows and child rows both use a
 * NavigationItemView, which is told whether its item matches the current screen. Two values given
 * at construction decide the highlight: the tab picks the group, and the activity class picks the
 * entries.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.models.NavigationChild;
import com.elvavia.lne.ui.models.NavigationGroup;
import com.elvavia.lne.ui.models.NavigationItem;
import com.elvavia.lne.ui.models.SimpleNavigationItem;
import com.elvavia.lne.ui.views.NavigationItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drawer's entries: one group per section (press review, newspaper, web site) with its
 * destinations as children, then my account and contact. The order of the section groups is the
 * one BaseActivity expands. The current screen's group and entries are shown selected.
 */
public class NavigationListAdapter extends BaseExpandableListAdapter
{
	private final Context m_context;
	/**
	 * Compared with each child's or simple item's destination screen to decide whether that row is
	 * selected.
	 */
	private final Class<?> m_activityClass;
	private final Tab m_tab;
	private final List<NavigationItem> m_groups;

	public NavigationListAdapter( Context context, Class<?> activityClass, Tab tab )
	{
		m_context = context;
		m_activityClass = activityClass;
		m_tab = tab;
		// Positions 0 to 2 are the sections and 3 and 4 the leaf items. The newspaper group has an
		// empty child list, so expanding it shows nothing.
		m_groups = Arrays.<NavigationItem>asList(
				new NavigationGroup( R.string.navPressReview, Tab.PRESS_REVIEW, children(
						new NavigationChild( R.string.editionOfTheDay, NavigationDestination.PressReview_EDITION_OF_THE_DAY ),
						new NavigationChild( R.string.navPastEditions, NavigationDestination.PressReview_PAST_EDITIONS ),
						new NavigationChild( R.string.mySelection, NavigationDestination.PressReview_LAST_50_SElECTED ),
						new NavigationChild( R.string.myFavorites, NavigationDestination.PressReview_FAVORITES ) ) ),
				new NavigationGroup( R.string.navNewspaper, Tab.NEWSPAPER, children() ),
				new NavigationGroup( R.string.navWebSite, Tab.WEBSITE, children(
						new NavigationChild( R.string.navWebSiteHome, NavigationDestination.WebSite_HOME ),
						new NavigationChild( R.string.sectorial, NavigationDestination.WebSite_SECTORS ),
						new NavigationChild( R.string.myFavorites, NavigationDestination.WebSite_FAVORITES ) ) ),
				new SimpleNavigationItem( R.string.navMyAccount, NavigationDestination.User_ACCOUNT ),
				new SimpleNavigationItem( R.string.navContact, NavigationDestination.Common_CONTACT ) );
	}

	private static ArrayList<NavigationChild> children( NavigationChild... children )
	{
		// Copied into an ArrayList, so each group gets its own list instead of the fixed-size view
		// that Arrays.asList returns.
		return new ArrayList<>( Arrays.asList( children ) );
	}

	private boolean isSelected( NavigationItem item )
	{
		// Groups match by tab, so a section stays highlighted on all of its screens. For example,
		// on PressListActivity in the press review tab, the group, "my selection" and "favorites"
		// are selected, while the two edition entries are not.
		if( item instanceof NavigationGroup )
			return ( (NavigationGroup) item ).tab == m_tab;
		NavigationDestination dest = item instanceof NavigationChild
				? ( (NavigationChild) item ).dest : ( (SimpleNavigationItem) item ).dest;
		return dest.getRelatedActivityClass() == m_activityClass;
	}

	private View getItemView( NavigationItem item, View convertView )
	{
		// Reuses the recycled row when it is a NavigationItemView, and creates one otherwise;
		// setNavigationItem refreshes the row in both cases.
		NavigationItemView view = convertView instanceof NavigationItemView
				? (NavigationItemView) convertView : new NavigationItemView( m_context );
		view.setNavigationItem( item, isSelected( item ) );
		return view;
	}

	@Override
	public int getGroupCount()
	{
		return m_groups.size();
	}

	@Override
	public int getChildrenCount( int groupPosition )
	{
		NavigationItem group = m_groups.get( groupPosition );
		return group instanceof NavigationGroup ? ( (NavigationGroup) group ).children.size() : 0;
	}

	@Override
	public NavigationItem getGroup( int groupPosition )
	{
		return m_groups.get( groupPosition );
	}

	@Override
	public NavigationChild getChild( int groupPosition, int childPosition )
	{
		// Only called for groups that report children, so the cast to NavigationGroup holds.
		return ( (NavigationGroup) m_groups.get( groupPosition ) ).children.get( childPosition );
	}

	@Override
	public long getGroupId( int groupPosition )
	{
		// Positions act as ids, which stays correct because this class never changes the list
		// after construction.
		return groupPosition;
	}

	@Override
	public long getChildId( int groupPosition, int childPosition )
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
	{
		return getItemView( getGroup( groupPosition ), convertView );
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild,
							  View convertView, ViewGroup parent )
	{
		return getItemView( getChild( groupPosition, childPosition ), convertView );
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition )
	{
		return true;
	}
}
