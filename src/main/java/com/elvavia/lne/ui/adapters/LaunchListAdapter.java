/*
 * Lists one LaunchListItemView per Tab constant, in declaration order, and passes each row the
 * current tab selection listener.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.listeners.TabSelectionListener;
import com.elvavia.lne.ui.views.LaunchListItemView;

public class LaunchListAdapter extends ArrayAdapter<Tab>
{
    private TabSelectionListener m_tabSelectionListener;

    public LaunchListAdapter(Context context)
    {
        // Tab.values() returns a fresh array, so the adapter's items are fixed at construction.
        super(context, 0, Tab.values());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LaunchListItemView launchListItemView;

        if(convertView instanceof LaunchListItemView)
        {
            launchListItemView = (LaunchListItemView) convertView;
        }
        else
        {
            launchListItemView = new LaunchListItemView(getContext());
        }
        Tab tab = getItem(position);
        // Enum constants are unique, so an identity comparison tells whether the row already shows
        // this tab.
        if(tab != launchListItemView.getTab())
        {
            launchListItemView.setTab(tab);
        }
        // Unlike the tab, this is set on every call, so a listener registered later reaches rows
        // on their next redraw.
        launchListItemView.setTabSelectionListener(m_tabSelectionListener);
        return launchListItemView;
    }

    public void setTabSelectionListener(TabSelectionListener tabSelectionListener)
    {
        m_tabSelectionListener = tabSelectionListener;
    }
}
