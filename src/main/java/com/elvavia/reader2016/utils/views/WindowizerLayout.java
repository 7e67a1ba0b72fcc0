/*
 * Switches its first child between filling the layout and a fixed window size read from dimension
 * resources. isFullScreen reports which of the two is set.
 */
package com.elvavia.reader2016.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvavia.reader2016.R;

public class WindowizerLayout extends RelativeLayout
{
	public WindowizerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void fullScreenize()
	{
		// Needs at least one child, whose params must be RelativeLayout params.
		final View child = getChildAt(0);
		final LayoutParams params = (LayoutParams)child.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		child.setLayoutParams(params);
	}

	public void windowize()
	{
		final View child = getChildAt(0);
		final LayoutParams params = (LayoutParams)child.getLayoutParams();
		// These are fixed pixel sizes, so isFullScreen becomes false after this.
		params.width = getContext().getResources().getDimensionPixelSize(R.dimen.windowizer_window_width);
		params.height = getContext().getResources().getDimensionPixelSize(R.dimen.windowizer_window_height);
		child.setLayoutParams(params);
	}

	public boolean isFullScreen()
	{
		final View child = getChildAt(0);
		final LayoutParams params = (LayoutParams)child.getLayoutParams();
		// Both sides must be MATCH_PARENT; one alone counts as windowed.
		return params.width == LayoutParams.MATCH_PARENT && params.height == LayoutParams.MATCH_PARENT;
	}
}
