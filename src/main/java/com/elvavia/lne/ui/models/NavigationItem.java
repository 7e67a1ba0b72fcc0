/*
 * Abstract base for navigation entries, holding only a final label id.
 */
package com.elvavia.lne.ui.models;

public abstract class NavigationItem
{
    public final int labelId;

    public NavigationItem(int labelId)
    {
        this.labelId = labelId;
    }
}
