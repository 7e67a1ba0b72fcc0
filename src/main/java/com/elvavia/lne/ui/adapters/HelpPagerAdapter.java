/*
 * Pages through help screens, creating a HelpFragment for each position and taking the page count
 * from HelpPage.
 */
package com.elvavia.lne.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvavia.lne.ui.fragments.HelpFragment;
import com.elvavia.lne.ui.views.HelpPage;

public class HelpPagerAdapter extends FragmentStatePagerAdapter
{
    public HelpPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        // FragmentStatePagerAdapter calls this only when it has no fragment for the position, so
        // each call builds a fresh fragment set up with init(position).
        HelpFragment helpFragment = new HelpFragment();

        helpFragment.init(position);
        return helpFragment;
    }

    @Override
    public int getCount()
    {
        return HelpPage.getCount();
    }
}
