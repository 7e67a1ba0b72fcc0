/*
 * Builds a two-level menu whose groups and children are string resource ids. create picks the
 * first group from the user type, and only the settings group has children. The same id serves as
 * the label, the item, the item id and the view id, so a click handler can switch on the view's
 * id. Views are inflated anew on every call; convertView is not reused.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.enums.UserType;
import com.elvavia.lne.manager.models.LNEUser;

/**
 * The account's main menu: the login entry (or the login page for an anonymous user), then the
 * settings group with the newsletters, the press categories and the notifications. Each entry's
 * view has its label's string id as id.
 */
public class MyAccountAdapter extends BaseExpandableListAdapter
{
	/**
	 * Children of the settings group, in display order. Their resource ids also serve as the
	 * stable child ids.
	 */
	private static final int[] SETTINGS = { R.string.newsletters, R.string.sectorial, R.string.notifications };

	private final Context m_context;
	private final int[] m_groups;

	public static MyAccountAdapter create( Context context, LNEUser user )
	{
		// Only the first entry's label depends on the user type; there are always two groups.
		int loginEntry = user.type == UserType.ANONYMOUS ? R.string.openLoginPage : R.string.myLogin;
		return new MyAccountAdapter( context, new int[]{ loginEntry, R.string.mySettings } );
	}

	private MyAccountAdapter( Context context, int[] groups )
	{
		m_context = context;
		m_groups = groups;
	}

	private View getEntryView( int layoutId, int labelId, ViewGroup parent )
	{
		TextView view = (TextView) LayoutInflater.from( m_context ).inflate( layoutId, parent, false );
		view.setText( labelId );
		view.setId( labelId );
		return view;
	}

	@Override
	public int getGroupCount()
	{
		return m_groups.length;
	}

	@Override
	public int getChildrenCount( int groupPosition )
	{
		// Tested against the resource id rather than the position, so the settings group has
		// children wherever it sits.
		return m_groups[ groupPosition ] == R.string.mySettings ? SETTINGS.length : 0;
	}

	@Override
	public Integer getGroup( int groupPosition )
	{
		return m_groups[ groupPosition ];
	}

	@Override
	public Integer getChild( int groupPosition, int childPosition )
	{
		// groupPosition is ignored: only the settings group reports children, so no other group is
		// ever asked for one.
		return SETTINGS[ childPosition ];
	}

	@Override
	public long getGroupId( int groupPosition )
	{
		return m_groups[ groupPosition ];
	}

	@Override
	public long getChildId( int groupPosition, int childPosition )
	{
		return SETTINGS[ childPosition ];
	}

	@Override
	public boolean hasStableIds()
	{
		// Holds because every entry's id is its fixed string resource id.
		return true;
	}

	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
	{
		return getEntryView( android.R.layout.simple_expandable_list_item_1, getGroup( groupPosition ), parent );
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild,
							  View convertView, ViewGroup parent )
	{
		return getEntryView( android.R.layout.simple_list_item_1, getChild( groupPosition, childPosition ), parent );
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition )
	{
		return true;
	}
}
