/*
 * Shows a LaunchPage for one Tab, which is set through init and carried across recreation in the
 * saved state bundle. The hosting activity must be a HomeActivity, and it is registered to hear
 * tab selections from the page.
 */
package com.elvavia.lne.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.lne.ui.activities.HomeActivity;
import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.views.LaunchPage;

public class LaunchFragment extends Fragment
{
    private static final String TAB_KEY = LaunchFragment.class.getSimpleName() + ".TAB";

    private Tab m_tab;

    public void init(Tab tab)
    {
        m_tab = tab;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAB_KEY, m_tab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            m_tab = (Tab) savedInstanceState.getSerializable(TAB_KEY);
        }

        // With no tab from either init or saved state, an empty plain View is returned so the
        // fragment still has a view.
        if (m_tab != null)
        {
            View launchPage = new LaunchPage(getActivity(), m_tab);
            ((LaunchPage) launchPage).setTabSelectionListener((HomeActivity) getActivity());
            return launchPage;
        }
        else
        {
            return new View(getActivity());
        }

    }
}
