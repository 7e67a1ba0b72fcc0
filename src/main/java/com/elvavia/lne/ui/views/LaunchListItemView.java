/*
 * Launch list entry: inflates its layout, binds the shared views and click handling, then applies
 * a tab read from XML attributes when one is given.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.enums.Tab;

public class LaunchListItemView extends LiteLaunchView {

	public LaunchListItemView(Context context) {
		super(context);
		init();
	}

	public LaunchListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
        		R.styleable.LaunchListItemView);
        
        final int TAB_ID = 0;
        int id = ta.getInt(TAB_ID, -1);
        // The -1 default marks an absent attribute; the tab is only set after init() because
        // setTab writes into the inflated views.
        if(id != -1){
        	setTab(Tab.valueOf(id));
        }
        ta.recycle();
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.launch_list_item_view, this);
		initViews();
		initListeners();
	}
	
}
