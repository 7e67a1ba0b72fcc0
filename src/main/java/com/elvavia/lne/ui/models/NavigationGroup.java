/*
 * Navigation entry tied to a Tab and holding NavigationChild entries. The list reference is kept
 * as passed, so later changes to that list show through here.
 */
package com.elvavia.lne.ui.models;

import com.elvavia.lne.ui.enums.Tab;

import java.util.ArrayList;

public class NavigationGroup extends NavigationItem
{
    public final Tab tab;
    public final ArrayList<NavigationChild> children;

    public NavigationGroup(int labelId, Tab tab, ArrayList<NavigationChild> children)
    {
        super(labelId);
        this.tab = tab;
        this.children = children;
    }
}
