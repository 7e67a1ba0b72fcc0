/*
 * A ListView that can hold one "previous page" header and one "next page" footer, passing their
 * clicks to a HeaderAndFooterOnClickListener. It can also hand touch events to an outside
 * interceptor before the normal list handling. setHeaderAndFooter inflates each view only on its
 * first call and only updates the texts after that. setHeaderVisible and setFooterVisible use the
 * views it creates, so it has to run first. getItemsAdapter returns the caller's own adapter,
 * unwrapping the HeaderViewListAdapter that ListView puts around it once headers or footers exist.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.listeners.HeaderAndFooterOnClickListener;

public class SegmentedListView extends ListView
{

    private HeaderAndFooterOnClickListener m_headerAndFooterListener;
    private View.OnTouchListener m_touchInterceptor;

    private View m_header;
    private View m_footer;

    public SegmentedListView(Context context)
    {
        super(context);
    }

    public SegmentedListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // When the interceptor returns true, the list takes the gesture away from its children;
        // otherwise normal interception decides.
        if (m_touchInterceptor != null && m_touchInterceptor.onTouch(this, event))
            return true;

        return super.onInterceptTouchEvent(event);
    }

    public void setHeaderAndFooterOnClickListener(HeaderAndFooterOnClickListener headerAndFooterListener)
    {
        m_headerAndFooterListener = headerAndFooterListener;
    }

    // Header & footer

    public void setHeaderAndFooter(String headerText, String footerText)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The null check keeps repeated calls from adding a second header; later calls only change
        // the text.
        if (m_header == null)
        {
            RelativeLayout header = (RelativeLayout) inflater.inflate(R.layout.prev_page_header, null);

            addHeaderView(header);

            // The click listener and the visibility toggles act on this inner view, not on the
            // inflated root that was added to the list.
            m_header = header.findViewById(R.id.prevPageHeader);
            m_header.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    if (m_headerAndFooterListener != null)
                        m_headerAndFooterListener.onHeaderClick();
                }
            });
        }

        ((TextView) m_header.findViewById(R.id.clickToGoPrev)).setText(headerText);

        if (m_footer == null)
        {
            // Same pattern as the header: the footer is inflated and added once, and its inner
            // view gets the click handler.
            RelativeLayout footer = (RelativeLayout) inflater.inflate(R.layout.next_page_footer, null);

            addFooterView(footer);

            m_footer = footer.findViewById(R.id.nextPageFooter);
            m_footer.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    if (m_headerAndFooterListener != null)
                        m_headerAndFooterListener.onFooterClick();
                }
            });
        }

        ((TextView) m_footer.findViewById(R.id.clickToGoNext)).setText(footerText);
    }

    public void setHeaderVisible(boolean isVisible)
    {
        if (isVisible)
            m_header.setVisibility(View.VISIBLE);
        else
            m_header.setVisibility(View.GONE);
    }

    public void setFooterVisible(boolean isVisible)
    {
        if (isVisible)
            m_footer.setVisibility(View.VISIBLE);
        else
            m_footer.setVisibility(View.GONE);
    }

    // Adapter

    @Override
    public ListAdapter getAdapter()
    {
        return super.getAdapter();
    }

    public ListAdapter getItemsAdapter()
    {
        ListAdapter adapter = super.getAdapter();

        // ListView wraps the adapter once header or footer views are present, so this unwraps it
        // to give back the adapter that was passed to setAdapter.
        if (adapter instanceof HeaderViewListAdapter)
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        else
            return adapter;
    }

    public void setTouchInterceptor(OnTouchListener interceptor)
    {
        m_touchInterceptor = interceptor;
    }
}
