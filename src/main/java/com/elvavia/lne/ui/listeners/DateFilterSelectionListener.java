/*
 * Receives a chosen year and month; DateFilterView passes -1 for either to mean "All".
 */
package com.elvavia.lne.ui.listeners;

public interface DateFilterSelectionListener
{
    void onFilterSelected(int year, int month);
}
