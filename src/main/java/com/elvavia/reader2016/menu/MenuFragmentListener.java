/*
 * Receives the menu fragment on each start and delete-button taps.
 */
package com.elvavia.reader2016.menu;

public interface MenuFragmentListener
{
    void onMenuFragmentCreated(MenuFragment fragment);
    void onMenuDeleteAction();
}
