/*
 * Summary list adapter that reports zero items, so the list stays empty and onBindViewHolder is
 * never reached. It can still create summary_item rows wrapped in SummaryViewHolder, and every
 * add, remove and lookup returns false.
 */
package com.elvavia.reader2016.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.reader2016.R;
import com.pspdfkit.ui.PdfActivity;

public class SummaryRVAdapter
        extends RVAdapter
{
    public SummaryRVAdapter(PdfActivity activity)
    {
        // The activity is later used by setRemoveAnimation as the animation context.
        mActivity = activity;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_item, parent, false);
        return new SummaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public boolean addItem(int position) {
        return false;
    }

    @Override
    protected boolean removeItem(int position) {
        return false;
    }

    @Override
    public boolean hasItem0based(int position) {
        return false;
    }
}
