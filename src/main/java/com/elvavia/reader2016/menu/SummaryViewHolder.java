/*
 * Summary row holder that looks up the summaryTitle text view once at construction and hands it
 * out through getTitle.
 */
package com.elvavia.reader2016.menu;

import android.view.View;
import android.widget.TextView;

import com.elvavia.reader2016.R;

class SummaryViewHolder
        extends MenuViewHolder
{
    private final TextView title;
    public SummaryViewHolder(View v)
    {
        super(v);
        title = (TextView) v.findViewById(R.id.summaryTitle);
    }

    public TextView getTitle()
    {
        return title;
    }
}
