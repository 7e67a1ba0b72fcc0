/*
 * Base for adapters over the last ten edition days, newest first.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

abstract class EditionDateAdapter extends ArrayAdapter<Calendar>
{
    /**
     * @return a list of the edition days over the last 10 days
     */
    protected static List<Calendar> getHistoryCalendar()
    {
        List<Calendar> calendarList = new ArrayList<>();

        // Each entry starts from the current instant and moves back i days. Entry 0 is now and
        // entry 9 is nine days earlier, and all entries share the current time of day.
        for(int i = 0; i < 10; ++i)
        {
            Calendar currentDay = Calendar.getInstance();

            currentDay.add(Calendar.DAY_OF_YEAR, -i);
            calendarList.add(currentDay);
        }
        return calendarList;
    }

    public EditionDateAdapter(Context context, int textViewResourceId)
    {
        // The list is built once here, so the days stay fixed for the adapter's lifetime.
        super(context, textViewResourceId, getHistoryCalendar());
    }
}
