/*
 * Destination entry used as the element type of a NavigationGroup's children; it adds nothing to
 * its base.
 */
package com.elvavia.lne.ui.models;

import com.elvavia.lne.ui.enums.NavigationDestination;

public class NavigationChild extends NavigationDestinationItem
{
    public NavigationChild(int labelId, NavigationDestination dest)
    {
        super(labelId, dest);
    }
}
