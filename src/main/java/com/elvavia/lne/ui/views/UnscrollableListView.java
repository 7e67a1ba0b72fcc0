package com.elvavia.lne.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.adapters.ArticlesListAdapter;

/**
 * Lays out every adapter item as a direct child of a LinearLayout, with a divider view between
 * items, so the whole list is built at once and has no recycling or scrolling of its own. The
 * divider drawable and height come from android:divider and android:dividerHeight, and default to
 * default_divider and 1 pixel.
 */
public class UnscrollableListView extends LinearLayout
{

    private Adapter m_adapter;
    private int m_dividerId;
    private int m_dividerHeight;

    public UnscrollableListView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        int[] attributes = {android.R.attr.divider, android.R.attr.dividerHeight};
        TypedArray dividerAttributes = getContext().obtainStyledAttributes(attrs, attributes);
        // Indices 0 and 1 follow the order of the attributes array above.
        m_dividerId = dividerAttributes.getResourceId(0, R.drawable.default_divider);
        m_dividerHeight = dividerAttributes.getDimensionPixelSize(1, 1);
    }

    public void setAdapter(Adapter adapter)
    {
        m_adapter = adapter;
        // Rebuilds every child on each call. N items give 2N - 1 children; for example, 3 items
        // give item, divider, item, divider, item.
        removeAllViews();

        if (m_adapter != null)
        {
            for (int i = 0; i < m_adapter.getCount(); i++)
            {
                addView(m_adapter.getView(i, null, this));

                if (i < m_adapter.getCount() - 1)
                    addDivider();
            }
        }
    }

    private void addDivider()
    {
        View divider = new View(getContext());
        divider.setBackgroundResource(m_dividerId);

        addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, m_dividerHeight);
    }

    public Adapter getAdapter()
    {
        return m_adapter;
    }

    public void setFavorite(LNEArticle article)
    {
        if (m_adapter != null)
        {
            int viewIndex = ((ArticlesListAdapter) m_adapter).setFavorite(article);
            // Items and dividers alternate among the children
            View view = getChildAt(viewIndex * 2);

            // Passes the existing child as convertView so the adapter can rebind that view in
            // place instead of the whole list being rebuilt.
            m_adapter.getView(viewIndex, view, this);
        }
    }
}
