/*
 * Feeds a RecyclerView of web category labels and draws the label at the selected position in
 * bold. Each TextView gets its title rendered from HTML, plus a click handler that forwards the
 * category to the registered listener. setSelectedPosition moves the bold marker by notifying both
 * the new and the previous positions, so both rebind.
 */
package com.elvavia.lne.ui.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.ui.listeners.OnCategoryClickListener;

import java.util.List;

public class CategoriesHorizontalAdapter extends RecyclerView.Adapter<CategoriesHorizontalAdapter.CategoryViewHolder>
{
    private final List<LNEWebCategory> m_categoriesList;
    private OnCategoryClickListener m_onCategoryClickListener;
    /**
     * Index of the bolded item; -1 means none is selected.
     */
    private int m_selectedPosition;

    public static class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView itemView;

        public CategoryViewHolder(TextView itemView)
        {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public CategoriesHorizontalAdapter(List<LNEWebCategory> categoriesList)
    {
        m_categoriesList = categoriesList;
        m_selectedPosition = -1;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener)
    {
        m_onCategoryClickListener = onCategoryClickListener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The cast requires the root of website_horizontal_category_item_view to be a TextView.
        TextView itemView = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.website_horizontal_category_item_view, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position)
    {
        final LNEWebCategory category = m_categoriesList.get(position);
        holder.itemView.setText(Html.fromHtml(category.title));
        // Both branches set the typeface because a recycled holder may still be bold from a
        // previously selected item.
        if(m_selectedPosition == position)
        {
            holder.itemView.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            holder.itemView.setTypeface(null, Typeface.NORMAL);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The field is read at click time, so a listener set after binding still receives
                // clicks; with no listener set, the click is ignored.
                if(m_onCategoryClickListener != null)
                {
                    m_onCategoryClickListener.onCategoryClick(category);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return m_categoriesList.size();
    }

    public void setSelectedPosition(int position)
    {
        // Moving the selection from 2 to 5 rebinds item 5 in bold and item 2 in normal weight;
        // when the old value is -1, only the new item is notified.
        int oldPosition = m_selectedPosition;
        m_selectedPosition = position;
        notifyItemChanged(m_selectedPosition);
        if(oldPosition != -1)
        {
            notifyItemChanged(oldPosition);
        }
    }

    public int getSelectedPosition() {
        return m_selectedPosition;
    }
}
