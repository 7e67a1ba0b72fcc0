/*
 * Hands each page's scroll position to LaunchPage.applyPosition. Every page of the pager must be a
 * LaunchPage, or the cast fails.
 */
package com.elvavia.lne.ui.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvavia.lne.ui.views.LaunchPage;

public class LaunchPageTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(View page, float position)
    {
        ((LaunchPage) page).applyPosition(position);
    }
}
