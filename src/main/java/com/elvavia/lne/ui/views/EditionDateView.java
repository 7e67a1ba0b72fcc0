/*
 * View placed in a ListView that shows the selected edition date, with a button to choose again.
 * Pressing that button calls the list's own item click listener with this view and position -1, so
 * the list code handles the reselect like a row click. Other touches on this view are swallowed.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.lne.R;

import java.util.Calendar;

public class EditionDateView extends RelativeLayout
{
    private TextView m_editionDateView;
    private Calendar m_editionDate;
    private TextView m_reselectButton;

    public EditionDateView(Context context)
    {
        super(context);

        initViews();
        initListeners();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.edition_date_view, this);

        m_editionDateView = (TextView) findViewById(R.id.editionDateView);
        m_reselectButton = (TextView) findViewById(R.id.reselectButton);
    }

    private void initListeners()
    {
        m_reselectButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The direct parent must be a ListView, or this cast fails at click time.
                ListView listView = (ListView) getParent();
                AdapterView.OnItemClickListener onItemClickListener = listView.getOnItemClickListener();

                if (onItemClickListener != null)
                {
                    // Perform click on EditionsDateView as if this was some list item
                    onItemClickListener.onItemClick(listView, EditionDateView.this, -1, getId());
                }
            }
        });

        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes touches that reach this view itself, so they never act
                // as a press or click on it as a list row.
                return true;
            }
        });
    }

    public void setEditionDate(Calendar editionDate)
    {
        m_editionDate = editionDate;

        // The Calendar is passed unchanged as the format argument, so the string resource decides
        // how the date is shown.
        m_editionDateView.setText(getContext().getString(R.string.mySelectionOf, editionDate));

    }

    public Calendar getEditionDate()
    {
        return m_editionDate;
    }

}
