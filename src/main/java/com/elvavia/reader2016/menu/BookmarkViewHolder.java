/*
 * Holds the views of one bookmark row: title, page icon and selected icon. Binding links the
 * bookmark to this holder, so later thumbnails and removals can reach the row's views. The item
 * index stores the bookmark's 0-based page, not the row position.
 */
package com.elvavia.reader2016.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.menu.BookMark.Item;

public class BookmarkViewHolder extends MenuViewHolder {

	/**
	 * Bookmark item title
	 */
	private final TextView title;
	
	/**
	 * bookmark item icon
	 */
	private final ImageView bookmarkIcon;
	
	/**
	 * Icon of selected bookmark item
	 */
	private final ImageView selectedIcon;
	
	/**
	 * index of current item
	 */
	private int itemIndex = -1;
	
	public BookmarkViewHolder(View v) {
		super(v);
		title = (TextView)v.findViewById(R.id.bookmarkTitle);
		bookmarkIcon = (ImageView)v.findViewById(R.id.bookmarkIcon);
		selectedIcon = (ImageView)v.findViewById(R.id.selectedIcon);
	}
	
	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int index) {
		this.itemIndex = index;
	}
	
	public TextView getTitle() {
		return title;
	}
	
	public ImageView getBookmarkIcon() {
		return bookmarkIcon;
	}
	
	public ImageView getSelectedIcon() {
		return selectedIcon;
	}

	public void setItem(Item item) {
		title.setText(item.getTitleItem());
		// The back link lets setBitmap and removeItems reach this row.
		item.setViewHolder(this);
		setItemIndex(item.getPage0based());
	}
}
