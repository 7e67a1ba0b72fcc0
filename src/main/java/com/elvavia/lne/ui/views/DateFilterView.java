/*
 * Lets the user pick a year and a month, each with a leading "All" entry, and reports the choice
 * to a DateFilterSelectionListener. Spinner selections only update the two selected fields;
 * nothing is reported until the validate button is pressed, which sends those fields. Reset sends
 * -1 for both. The setters preset both the fields and the spinners. In every path, -1 stands for
 * "All".
 */
package com.elvavia.lne.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.adapters.MonthSpinnerAdapter;
import com.elvavia.lne.ui.adapters.YearSpinnerAdapter;
import com.elvavia.lne.ui.listeners.DateFilterSelectionListener;

/**
 * The only constructor is code-level and takes the year range for the year spinner, so the view is
 * built in code rather than from a layout.
 */
@SuppressLint("ViewConstructor")
public class DateFilterView extends LinearLayout
{
    private YearSpinnerAdapter m_yearAdapter;
    private Spinner m_yearSpinner;
    private Spinner m_monthSpinner;
    private TextView m_resetButton;
    private TextView m_validateButton;

    /**
     * -1 means "All" for either field. Months use spinner position minus one, so the first month
     * after "All" is 0.
     */
    private int m_selectedYear = -1;
    private int m_selectedMonth = -1;

    private DateFilterSelectionListener m_dateFilterSelectionListener;

    public DateFilterView(Context context, int minYear, int maxYear)
    {
        super(context);

        initViews(minYear, maxYear);
        initListeners();
    }

    private void initViews(int minYear, int maxYear)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.date_filter_view, this);

        // Year selector
        m_yearSpinner = (Spinner) findViewById(R.id.yearSpinner);
        m_yearAdapter = new YearSpinnerAdapter(getContext(), minYear, maxYear);
        m_yearSpinner.setAdapter(m_yearAdapter);

        // Month selector
        m_monthSpinner = (Spinner) findViewById(R.id.monthSpinner);
        MonthSpinnerAdapter monthAdapter = new MonthSpinnerAdapter(getContext());
        m_monthSpinner.setAdapter(monthAdapter);

        // Reset and Validate buttons
        m_resetButton = (TextView) findViewById(R.id.resetButton);
        m_validateButton = (TextView) findViewById(R.id.validateButton);
    }

    private void initListeners()
    {
        // # Spinners
        m_yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == 0)
                {
                    // "All"
                    m_selectedYear = -1;

                }

                else
                {
                    // The year is parsed from the selected row's displayed text, so a row showing
                    // 2016 gives 2016. The row must show digits only, or Integer.valueOf throws.
                    m_selectedYear = Integer.valueOf(((TextView) view).getText().toString());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Nothing to do here
            }
        });


        m_monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Shifts past the "All" row: position 0 gives -1, position 1 gives 0, position 3
                // gives 2.
                m_selectedMonth = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Nothing to do here
            }
        });

        // # Buttons
        m_resetButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_dateFilterSelectionListener != null)
                {
                    // Reports no filter without moving the spinners or clearing the selected
                    // fields, so a later validate sends the previous selection again.
                    m_dateFilterSelectionListener.onFilterSelected(-1, -1);
                }
            }
        });

        m_validateButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_dateFilterSelectionListener != null)
                {
                    m_dateFilterSelectionListener.onFilterSelected(m_selectedYear, m_selectedMonth);
                }
            }
        });
    }

    public void setDateFilterSelectionListener(DateFilterSelectionListener dateFilterSelectionListener)
    {
        m_dateFilterSelectionListener = dateFilterSelectionListener;
    }

    public void setYearFilter(int year)
    {
        // The field is set even if no adapter row matches the year; in that case the spinner keeps
        // its current row.
        m_selectedYear = year;

        // Starts from 1th index because 0th index is "All" item of the adapter
        for (int i = 1; i < m_yearAdapter.getCount(); i++)
        {
            // Each row text is turned into an Integer and unboxed for the comparison with year.
            if (year == Integer.valueOf(m_yearAdapter.getItem(i)))
            {
                m_yearSpinner.setSelection(i);
                break;
            }
        }
    }

    public void setMonthFilter(int month)
    {
        // Month -1 selects row 0, the "All" entry; month 2 selects row 3.
        m_selectedMonth = month;
        // +1 because 0th index is "All" item of the adapter
        m_monthSpinner.setSelection(month + 1);
    }
}
