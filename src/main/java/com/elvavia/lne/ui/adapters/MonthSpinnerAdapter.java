/*
 * Fills a spinner with the month names after an "all" entry.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elvavia.lne.R;

import java.text.DateFormatSymbols;

/**
 * "All", then the twelve months from January, so a month's position is its number plus one.
 */
public class MonthSpinnerAdapter extends ArrayAdapter<String>
{
	public MonthSpinnerAdapter( Context context )
	{
		super( context, R.layout.default_spinner_item );
		setDropDownViewResource( R.layout.default_spinner_dropdown_item );
		add( context.getString( R.string.filterAll ) );
		// The names come in the default locale. The array holds a thirteenth, empty entry, which
		// the loop leaves out. March (index 2) lands at position 3.
		String[] months = DateFormatSymbols.getInstance().getMonths();
		for( int month = 0; month < 12; ++month )
			add( months[ month ] );
	}
}
