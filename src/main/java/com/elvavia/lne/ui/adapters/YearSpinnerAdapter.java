/*
 * Fills a spinner with an "all" entry followed by the year numbers in descending order.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.elvavia.lne.R;

/**
 * "All", then the years from the newest to the oldest, as plain numbers.
 */
public class YearSpinnerAdapter extends ArrayAdapter<String>
{
	public YearSpinnerAdapter( Context context, int minYear, int maxYear )
	{
		super( context, R.layout.default_spinner_item );
		setDropDownViewResource( R.layout.default_spinner_dropdown_item );
		add( context.getString( R.string.filterAll ) );
		// Both ends are included. With minYear 2014 and maxYear 2016 the list is All, 2016, 2015,
		// 2014, so a position p above 0 stands for maxYear - p + 1. If minYear is above maxYear,
		// only All remains.
		for( int year = maxYear; year >= minYear; --year )
			add( String.valueOf( year ) );
	}
}
