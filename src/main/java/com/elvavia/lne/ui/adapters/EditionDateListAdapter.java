/*
 * Lists the ten edition days as EditionListItemView rows inflated from edition_list_item_view.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.views.EditionListItemView;

import java.util.Calendar;

public class EditionDateListAdapter extends EditionDateAdapter
{
    public EditionDateListAdapter(Context context)
    {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Calendar editionDate = getItem(position);
        EditionListItemView view;

        if(convertView instanceof EditionListItemView)
        {
            view = (EditionListItemView) convertView;
        }
        else
        {
            view = (EditionListItemView) LayoutInflater.from(getContext()).inflate(R.layout.edition_list_item_view, parent, false);
        }
        // Calendar.equals compares exact instants and settings, so a row is rebound only when it
        // holds a different date.
        if(!editionDate.equals(view.getEditionDate()))
        {
            // The second argument flags the first row, today's edition.
            view.setEditionDate(editionDate, position == 0);
        }
        return view;
    }
}
