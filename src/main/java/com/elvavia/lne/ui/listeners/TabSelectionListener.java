/*
 * Single callback receiving the selected Tab; LaunchFragment registers HomeActivity for it.
 */
package com.elvavia.lne.ui.listeners;

import com.elvavia.lne.ui.enums.Tab;

public interface TabSelectionListener
{
    void onTabSelected(Tab tab);
}
