/*
 * Pages through one LaunchFragment per Tab constant.
 */
package com.elvavia.lne.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.fragments.LaunchFragment;

public class LaunchPagerAdapter extends FragmentStatePagerAdapter
{
    public LaunchPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        LaunchFragment launchFragment;

        launchFragment = new LaunchFragment();
        // The pager asks only for positions below getCount, which is the number of Tab constants,
        // so the index is always in range.
        launchFragment.init(Tab.values()[position]);
        return launchFragment;
    }

    @Override
    public int getCount()
    {
        return Tab.values().length;
    }
}
