/*
 * Adapts a list of search results for an Android list view, drawing each item as a
 * SearchResultView and recycling views by the position stored in their id.
 */
package com.elvavia.clucene.default_ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.elvavia.clucene.default_ui.index.SearchResult;
import com.elvavia.clucene.default_ui.views.SearchResultView;

import java.util.List;

public class SearchResultsListAdapter<T extends SearchResult> extends ArrayAdapter<T> {

    /**
     * Default constructor.
     * 
     * @param context
     *            The context.
     * @param results
     *            The search result list to be adapted.
     */
    public SearchResultsListAdapter(final Context context, final List<T> results) {
        // Resource id 0 is passed because getView never asks the base class to inflate a layout;
        // it builds each SearchResultView itself.
        super(context, 0, results);
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final SearchResult result = getItem(position);
        if (convertView != null && convertView instanceof SearchResultView) {
            // The view id holds the position it last showed, so init runs only when a recycled
            // view moves: a view with id 3 reused for position 10 is rebound and given id 10.
            if (convertView.getId() != position) {
                ((SearchResultView) convertView).init(result);
                convertView.setId(position);
            }
            return convertView;
        } else {
            final SearchResultView view = new SearchResultView(getContext());
            view.init(result);
            view.setId(position);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            return view;
        }
    }
}
