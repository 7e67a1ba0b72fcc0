/*
 * Text row for one edition date. It keeps the date for getEditionDate and shows either the date or
 * a fixed edition-of-the-day label.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvavia.lne.R;

import java.util.Calendar;

public class EditionListItemView extends TextView
{
    private Calendar m_editionDate;

    public EditionListItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setEditionDate(Calendar editionDate, boolean isEditionOfTheDay)
    {
        m_editionDate = editionDate;

        // If the edition date corresponds with the edition of the day
        if (isEditionOfTheDay)
        {
            setText(R.string.editionOfTheDay);
        }

        else
        {
            // Otherwise the Calendar is formatted by the editionDate string resource itself.
            setText(getContext().getString(R.string.editionDate, m_editionDate));
        }
    }

    public Calendar getEditionDate()
    {
        return m_editionDate;
    }
}
