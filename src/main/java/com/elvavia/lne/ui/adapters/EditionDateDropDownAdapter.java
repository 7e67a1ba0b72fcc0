/*
 * Presents the ten edition days in a spinner. The closed spinner and its dropdown each use their
 * own one-line TextView layout, both filled by formatDateText. Position 0 shows the
 * editionOfTheDay string and later positions show the formatted date. getPosition maps a date back
 * to its index.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.utils.parsing.ParsingUtils;

import java.util.Calendar;

public class EditionDateDropDownAdapter extends EditionDateAdapter
{
    public EditionDateDropDownAdapter(Context context)
    {
        super(context, R.layout.default_spinner_item);
        setDropDownViewResource(R.layout.default_spinner_dropdown_item);
    }

    @Override
    public int getPosition(Calendar editionDate)
    {
        // Matches with ParsingUtils.areEditionDatesEqual rather than the inherited equals-based
        // lookup, since the items hold their creation time of day; returns -1 when no day matches.
        for(int index = 0; index < getCount(); ++index)
        {
            if(ParsingUtils.areEditionDatesEqual(editionDate, getItem(index)))
            {
                return index;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView textView;

        // A recycled view that is not a TextView is replaced by a fresh inflation.
        if(convertView != null && convertView instanceof TextView)
        {
            textView = (TextView) convertView;
        }
        else
        {
            textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.default_spinner_item, parent, false);
        }
        formatDateText(position, textView);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        TextView textView;

        if(convertView != null && convertView instanceof TextView)
        {
            textView = (TextView) convertView;
        }
        else
        {
            textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.default_spinner_dropdown_item, parent, false);
        }
        formatDateText(position, textView);
        return textView;
    }

    private void formatDateText(int position, TextView textView)
    {
        Calendar item = getItem(position);

        // Position 0 is today's entry and is labelled by a fixed string instead of its date.
        if(position == 0)
        {
            textView.setText(R.string.editionOfTheDay);
        }
        else
        {
            // The Calendar is the format argument of the editionDate string resource.
            textView.setText(getContext().getString(R.string.editionDate, item));
        }
        textView.setLines(1);
        // The tag lets code holding the view read back the Calendar it shows.
        textView.setTag(item);
    }

}
