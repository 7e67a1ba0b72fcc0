/*
 * Package-private abstract entry that adds a final destination to the label id. NavigationChild
 * and SimpleNavigationItem both build on it without extra state.
 */
package com.elvavia.lne.ui.models;

import com.elvavia.lne.ui.enums.NavigationDestination;

abstract class NavigationDestinationItem extends NavigationItem
{
    public final NavigationDestination dest;

    public NavigationDestinationItem(int labelId, NavigationDestination dest)
    {
        super(labelId);
        this.dest = dest;
    }
}
