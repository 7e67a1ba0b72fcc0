package com.elvavia.lne.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.models.NavigationChild;
import com.elvavia.lne.ui.models.NavigationGroup;
import com.elvavia.lne.ui.models.NavigationItem;

/**
 * La vue de chaque élément de navigation.
 * Utilise un layout différent selon que l'élément est un groupe, un enfant
 * ou un élément simple.
 */
public class NavigationItemView extends LinearLayout {

	private NavigationItem	m_item;
	
	public NavigationItemView(Context context) {
		super(context);
	}

	public void setNavigationItem(NavigationItem navItem, boolean isSelected) {
		this.m_item = navItem;

		// Without this, each call would append another inflated layout to the old one.
		removeAllViews();

		// The layout is picked anew on every call, so a reused view can change between group,
		// child and simple item.
		boolean isNavItemGroup = navItem instanceof NavigationGroup;
		if (isNavItemGroup) {
			LayoutInflater.from(getContext()).inflate(R.layout.nav_group_view, this);
		}
		else if (navItem instanceof NavigationChild) {
			LayoutInflater.from(getContext()).inflate(R.layout.nav_child_view, this);
		}
		else {
			LayoutInflater.from(getContext()).inflate(R.layout.simple_nav_item_view, this);
		}

		// Set background selector
		View selectorView = getChildAt(0);
		selectorView.setSelected(isSelected);

		TextView navItemTxt = (TextView) findViewById(R.id.navItemTxt);
		navItemTxt.setText(navItem.labelId);

		// Only the group layout has navRadioBtn.
		if (isNavItemGroup) {
			ImageView navRadioBtn = (ImageView) findViewById(R.id.navRadioBtn);
			navRadioBtn.setSelected(isSelected);
		}

		// No reset to normal is needed: the text view is freshly inflated on each call.
		if (isSelected) {
			navItemTxt.setTypeface(null, Typeface.BOLD);
		}

	}

	/**
	 * Retourne l'élément de navigation de la vue
	 * @return l'élément de navigation de la vue
	 */
	public NavigationItem getNavigationItem() {
		return m_item;
	}

}
