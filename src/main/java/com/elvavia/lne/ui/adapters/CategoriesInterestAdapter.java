/*
 * Lists press categories as PressCategoryInterestView rows, reusing a recycled row when it has
 * that type.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.ui.views.PressCategoryInterestView;

import java.util.List;

public class CategoriesInterestAdapter extends ArrayAdapter<LNEPressCategory>
{
	public CategoriesInterestAdapter(Context context, List<LNEPressCategory> articles)
	{
		super(context, 0, articles);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PressCategoryInterestView pressCategoryRow;
		
		if(convertView instanceof PressCategoryInterestView)
		{
			pressCategoryRow = (PressCategoryInterestView) convertView;
		}
		else
		{
			pressCategoryRow = new PressCategoryInterestView(getContext());
		}
		LNEPressCategory category = getItem(position);
		// A row already showing an equal category is not rebound; instead it refreshes its
		// interest state, so the row re-reads that state on each redraw.
		if(!category.equals(pressCategoryRow.getCategory()))
		{
			pressCategoryRow.setCategory(category);
		}
        else
        {
        	pressCategoryRow.refreshInterestState();
        }
		return pressCategoryRow;
	}
}
