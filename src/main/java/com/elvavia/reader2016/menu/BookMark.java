package com.elvavia.reader2016.menu;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class (singleton) for bookmarks
 */
public class BookMark extends ArrayList<BookMark.Item> {

	/**
	 * Static and shared by every instance. It survives clean(), which only drops the singleton.
	 */
	private static String mDocID;

	private static BookMark mInstance = null;

	private BookMark() {
	}

	/**
	 * Lazily creates the single list. After clean() a new, empty instance is created.
	 */
	public static BookMark instance() {
		if (mInstance == null) {
			mInstance = new BookMark();
		}
		return mInstance;
	}
	
	public static void setDocID(String id){
		BookMark.mDocID = id;
	}
	
	public String getDocID(){
		return mDocID;
	}

	public Item newBookMarkItem(String title, int pagePosition0based) {
		return new Item(title, pagePosition0based);
	}

	/**
	 * clean all items and instance
	 */
	public synchronized void clean() {
		// The singleton is dropped and this list emptied. Any reference still held to the old
		// instance sees an empty list that instance() no longer returns.
		mInstance = null;
		clear();
	}
	
	/**
	 * unselect all items 
	 */
	public void unselectAll(){
		for (Item item : mInstance) {
			item.setItemIsSelected(false);
        }
	}
	
	/**
	 * sort items by page
	 */
	public void sortByPage(){
		// Sorts in place by ascending page. Collections.sort is stable, so bookmarks on the same
		// page keep their relative order.
		Collections.sort(this, new PageComparator());
	}

	/**
	 * Class bookmark item
	 */
	public static class Item {

		final private String titleItem;

		private int page0based;

		private Bitmap thumb;
		
		private boolean isSelected;
		
		private BookmarkViewHolder holder = null;
		
		private long uniqueId;
		
		public Item(long uniqueId, String title, int pagePosition0based) {
			this.titleItem = title;
			this.page0based = pagePosition0based;
			this.uniqueId = uniqueId;
		}
		
		/**
		 * uniqueId stays 0 until setUniqueId stores the database row id.
		 */
		public Item(String title, int pagePosition0based) {
			this.titleItem = title;
			this.page0based = pagePosition0based;
		}
		
		/**
		 * has pdf thumbnail
		 * @return true if a thumbnail is set, false otherwise
		 */
		public boolean hasThumb(){
			return (thumb != null) ? true : false;
		}
		
		/**
		 * get pdf thumbnail
		 * @return pdf thumbnail
		 */
		public Bitmap getThumb(){
			return thumb;
		}
		
		/**
		 * clear pdf thumbnail and call recycle method
		 */
		public void clearThumb(){
			// Recycles and nulls together so hasThumb() turns false and a recycled bitmap is never
			// handed out.
			if(this.hasThumb() == true){
				thumb.recycle();
				thumb = null;
			}
		}
		
		/**
		 * Item is selected by the user
		 * @param v
		 */
		public void setItemIsSelected(boolean v){
			this.isSelected = v;
		}
		
		/**
		 * get selected state
		 * @return true if the item is selected, false otherwise
		 */
		public boolean getItemIsSelected(){
			return isSelected;
		}
		
		public String getTitleItem(){
			return this.titleItem;
		}
		
		/**
		 * Set Item View Holder
		 * @param holder
		 */
		public void setViewHolder(BookmarkViewHolder holder){
			this.holder = holder;
		}
		
		/**
		 * get Item View Holder
		 * @return BookmarkViewHolder corresponding to the current item
		 */
		public BookmarkViewHolder getViewHolder(){
			return holder;
		}
		
		public int getPage0based(){
			return page0based;
		}
		
		public long getUniqueId(){
			return uniqueId;
		}
		
		public void setUniqueId(long uniqueId) {
			this.uniqueId = uniqueId;
		}

		/**
		 * set pdf bitmap
		 * @param bmp
		 * @param pagePosition0based
		 */
		public void setBitmap(Bitmap bmp, int pagePosition0based){
			// The bitmap is kept only if it was rendered for this item's page; otherwise it is
			// recycled at once, and the caller must not use it afterwards. The icon is updated
			// only while unselected, because a selected item shows the selected icon instead.
			if (this.page0based == pagePosition0based) {
				if (holder != null && !isSelected) {
					holder.getBookmarkIcon().setImageBitmap(bmp);
				}
				
				if(this.thumb != null){
					this.thumb.recycle();
				}
				this.thumb = bmp;
			} else {			
				bmp.recycle();
			}
		}
	}
	
	class PageComparator implements Comparator<Item> {
		@Override
		public int compare(Item lhs, Item rhs) {
			// Difference of page indices, giving ascending order as long as the difference fits in
			// an int.
			return lhs.getPage0based() - rhs.getPage0based();
		}
	}
}
