/*
 * Shows one clickable dot per item, wrapped into lines of at most 10, and marks the current item's
 * dot. The requested orientation applies inside each line, while the view itself stacks lines the
 * other way. Once a count is set, setCount and setOrientation both rebuild the dots. Each dot's
 * tag holds its item index, which is used for selection and click reporting.
 */
package com.elvavia.reader2016.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavia.reader2016.R;

public class SlideIndicatorView extends LinearLayout
{
	private static final int MAX_DOT_PER_LINE = 10;

	private final int m_padding;
	private int m_count;
	private int m_requiredOrientation;

	private OnIndicatorClickListener m_onIndicatorClickListener;

	public SlideIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		m_padding = context.getResources().getDimensionPixelSize(R.dimen.slideIndicatorPadding);
		// -1 means no count yet, so orientation changes skip the rebuild.
		m_count = -1;
	}

	public void setCount(int count)
	{
		m_count = count;
		setOrientation(m_requiredOrientation);
	}

	@Override
	public void setOrientation(int orientation)
	{
		m_requiredOrientation = orientation;
		// Lines run in the requested direction, so the outer layout stacks them crosswise.
		if (m_requiredOrientation == LinearLayout.HORIZONTAL)
		{
			super.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			super.setOrientation(LinearLayout.HORIZONTAL);
		}
		if (m_count > -1)
		{
			rebuildDots();
		}
	}

	private void rebuildDots()
	{
		removeAllViews();

		// For 23 items this makes lines of 10, 10 and 3.
		for (int i = 0; i < m_count; i += MAX_DOT_PER_LINE)
		{
			final int missing = m_count - i;
			final int dotInLine = Math.min(missing, MAX_DOT_PER_LINE);
			newLine(i, dotInLine);
		}
		invalidate();
	}

	private void newLine(final int xIndex, final int dotInLine)
	{
		final LinearLayout line = new LinearLayout(getContext());
		line.setOrientation(m_requiredOrientation);
		line.setGravity(Gravity.CENTER);

		for (int i = xIndex; i < xIndex + dotInLine; i++)
		{
			final ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.ic_dot_selector);
			dot.setPadding(m_padding, m_padding, m_padding, m_padding);
			dot.setTag(i);
			dot.setOnClickListener(m_dotClickListener);
			line.addView(dot);
		}

		addView(line);
	}

	public void setCurrentItem(int currentItem)
	{
		// Clamped to 0..count-1, so 30 with 23 dots marks dot 22; with no dots, nothing is marked.
		int min = Math.max(0, currentItem);
		min = Math.min(m_count - 1, min);

		for (int k = 0; k < getChildCount(); k++)
		{
			final LinearLayout line = (LinearLayout)getChildAt(k);
			for (int j = 0; j < line.getChildCount(); j++)
			{
				final View dot = line.getChildAt(j);
				// The int is boxed to Integer, so equals compares it with the Integer tag by
				// value.
				dot.setActivated(dot.getTag().equals(min));
			}
		}
	}

	private final OnClickListener m_dotClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (m_onIndicatorClickListener != null)
			{
				// Passes the clicked dot's item index.
				m_onIndicatorClickListener.onIndicatorClick((Integer)v.getTag());
			}
		}
	};

	public interface OnIndicatorClickListener
	{
		void onIndicatorClick(int position);
	}

	public void setOnIndicatorClickListener(OnIndicatorClickListener onIndicatorClickListener)
	{
		m_onIndicatorClickListener = onIndicatorClickListener;
	}
}
