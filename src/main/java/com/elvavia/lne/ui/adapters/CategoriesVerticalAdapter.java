/*
 * Lists web category titles in TextViews inflated from website_vertical_category_item_view,
 * rendering each title from HTML.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEWebCategory;

import java.util.List;

public class CategoriesVerticalAdapter extends ArrayAdapter<LNEWebCategory>
{
	public CategoriesVerticalAdapter(Context context, List<LNEWebCategory> categories)
	{
		super(context, 0, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView textView;

		if(convertView instanceof TextView)
		{
			textView = (TextView) convertView;
		}
		else
		{
			textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.website_vertical_category_item_view, parent, false);
			// A freshly inflated view gets id -1, which no position equals, so its text is always
			// set below.
			textView.setId(-1);
		}
		LNEWebCategory category = getItem(position);
		// The text is skipped only when the view's id equals the position.
		if(textView.getId() != position)
		{
			textView.setText(Html.fromHtml(category.title));
		}
		return textView;
	}
}
