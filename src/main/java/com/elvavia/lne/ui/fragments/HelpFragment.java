/*
 * Shows one page of the help tutorial as a HelpPage view. The hosting code calls init with the
 * page index before the view is built. The index is written to the saved state and read back when
 * the fragment is recreated. Tapping anywhere on the page asks the hosting HomeActivity to swipe
 * to the next page. Only the last page wires its OK button to close help.
 */
package com.elvavia.lne.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.lne.ui.activities.HomeActivity;
import com.elvavia.lne.ui.views.HelpPage;

public class HelpFragment extends Fragment
{
    private static final String HELP_POSITION = LaunchFragment.class.getSimpleName() + ".HELP_POSITION";

    private int m_position;

    public void init(int position)
    {
        m_position = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(HELP_POSITION, m_position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Restored state takes precedence over init. On a fresh start, an index outside
        // 0..getCount()-1 falls back to the first page: init(5) with three pages shows page 0.
        if (savedInstanceState != null)
        {
            m_position = savedInstanceState.getInt(HELP_POSITION);
        }

        else if (m_position < 0 || m_position >= HelpPage.getCount())
        {
            m_position = 0;
        }

        HelpPage helpPage = new HelpPage(getActivity(), m_position);

        // Next page
        helpPage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((HomeActivity) getActivity()).swipeNextHelpPage();
            }
        });

        if (m_position == HelpPage.getCount() - 1)
        {
            helpPage.setOkButtonClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((HomeActivity) getActivity()).closeHelp();
                }
            });
        }

        return helpPage;
    }
}
