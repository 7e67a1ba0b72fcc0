/*
 * Top-level destination entry with a label id and destination. It has the same state as
 * NavigationChild and differs only by type.
 */
package com.elvavia.lne.ui.models;

import com.elvavia.lne.ui.enums.NavigationDestination;

public class SimpleNavigationItem extends NavigationDestinationItem
{
    public SimpleNavigationItem(int labelId, NavigationDestination dest)
    {
        super(labelId, dest);
    }
}
