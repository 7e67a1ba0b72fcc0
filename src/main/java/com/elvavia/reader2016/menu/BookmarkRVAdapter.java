/*
 * Shows the bookmarks of the current document and keeps them in step with a SQLite table. The list
 * itself lives in the BookMark singleton, which loadData rebuilds from the table on construction.
 * Binding renders page thumbnails in the background and wires click handlers. Clicking toggles
 * selection, and toggleTrashBin reports the selection to the observer as SELECT or UN_SELECT.
 * Changes reach the database only through saveItem and deleteItem; addItem and removeItem touch
 * only the in-memory list. clean releases the database, listeners and singleton.
 */
package com.elvavia.reader2016.menu;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.ReaderExceptionLogger;
import com.elvavia.reader2016.database.BookMarkReaderDbHelper;
import com.elvavia.reader2016.menu.BookMark.Item;
import com.elvavia.reader2016.providers.DLYProvider;
import com.pspdfkit.ui.PdfActivity;

import java.util.ArrayList;
import java.util.Collection;

public class BookmarkRVAdapter extends RVAdapter<BookmarkViewHolder> {
	
	/**
	 * Test used by filter to pick bookmarks.
	 */
	public interface Predicate<T> {
		boolean apply(T type);
	}
	
	/**
	 * Opened in initDB and closed in clean; every database method uses it.
	 */
	BookMarkReaderDbHelper mDbHelper;
	/**
	 * Delays and debounces thumbnail rendering requests.
	 */
	Handler mDelayHandler;
	/**
	 * Every holder bound so far, so clean can detach their touch listeners.
	 */
	private ArrayList<BookmarkViewHolder> mBookMarkViewHolder;

	
	/**
	 * Constructor
	 * @param activity
	 */
	public BookmarkRVAdapter(PdfActivity activity) {
		mActivity = activity;
		initHandler();
		mBookMarkViewHolder = new ArrayList<>();
		// The database helper must exist before loadData queries it.
		initDB();
		if (mActivity != null) {
			addObserver((MenuObserver)mActivity);
		}
		loadData();
		// Runs last so every loaded bookmark starts unselected and the observer is told nothing is
		// selected.
		deSelectAll();
	}
	
	void initHandler(){
		mDelayHandler = new Handler(); 
	}
	
	void initDB(){
		mDbHelper = new BookMarkReaderDbHelper(mActivity);
	}
	
	private void loadData(){
		try {
			
			// Drops the old singleton, so the next instance() call creates a fresh empty list; the
			// static doc ID survives this.
			BookMark.instance().clean();
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
			String[] projection = {
					"*"
				};

			String sortOrder =
					"page" + " ASC ";
			
			Cursor cursor = db.query(
					"bookmark_entry",  // The table to query
					projection,            // The array of columns to return (pass null to get all)
					"docId" + "=?",              // The columns for the WHERE clause
				    new String[]{BookMark.instance().getDocID()},          // The values for the WHERE clause
				    null,                   // don't group the rows
				    null,                   // don't filter by row groups
				    sortOrder               // The sort order
					);
			
			int bookmarkId ;
			int titleIndex ;
			int page0based;
			String title ;
			while(cursor.moveToNext()) {
				// _id and page are read as strings and parsed, so a row holding a non-numeric
				// value throws and ends loading, leaving the rows read so far.
				bookmarkId = Integer.parseInt(cursor.getString( cursor.getColumnIndex("_id")));
				titleIndex =  cursor.getColumnIndex("title");
				page0based = Integer.parseInt(cursor.getString( cursor.getColumnIndex("page")));
				title = cursor.getString(titleIndex);	
				BookMark.instance().add( 
											new BookMark.Item( bookmarkId,title, page0based));
				}
			cursor.close();
			
			BookMark.instance().sortByPage();
			
		} catch(Exception e) {
			Log.e(getClass().getName(), "loadData", e);
		}
	}

	/**
	 * create a view holder
	 * @param parent  ViewGroup
	 * @param viewType Type of view
	 * @return BookmarkViewHolder
	 */
	@Override
	public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {		
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
		BookmarkViewHolder bookmarkHolder = new BookmarkViewHolder(v);		
		return bookmarkHolder;
	}
	

	@Override
	public void onBindViewHolder(final BookmarkViewHolder holder, int position) {
		if (mActivity == null) {
			return ;
		}
		final DLYProvider prov = (mActivity.getDocument()!= null && mActivity.getDocument().getDocumentSource().getDataProvider() != null) ? 
						(DLYProvider)mActivity.getDocument().getDocumentSource().getDataProvider() : null;
						
		// For right-to-left documents the order is mirrored: with 5 bookmarks, row 0 shows
		// bookmark 4.
		int _pos = (prov != null 
				&& !prov.isLeftToRight()) 
				? BookMark.instance().size() - position - 1 
				: position;

		holder.getBookmarkIcon().setOnTouchListener(null);
		final Item item = BookMark.instance().get(_pos);
		holder.setItem(item);
		
		if(prov != null) {
			if (!(item.hasThumb())) {
				holder.getBookmarkIcon().setImageDrawable(null);
				// A recycled row could still show another page's thumbnail, so the icon is cleared
				// before the render is queued.
				getThumb(prov, holder, item);
			} else {
				holder.getBookmarkIcon().setImageBitmap(item.getThumb()); 
			}
		} else {
			setDefaultDrawable(holder);	
		}
	
		
		// The two icons are stacked; alpha picks which is visible, and rotation is reset to undo a
		// flip animation.
		if (item.getItemIsSelected()) {
			holder.getBookmarkIcon().setAlpha(0.0f);
			holder.getSelectedIcon().setAlpha(1.0f);
		} else {
			holder.getBookmarkIcon().setAlpha(1.0f);
			holder.getBookmarkIcon().setRotationY(0f);
			holder.getSelectedIcon().setAlpha(0.0f);
		}
		
		setTextColor(item, holder);
		holder.getBookmarkIcon().setOnTouchListener(null);
		setListeners(item, holder);
		if (mBookMarkViewHolder != null) {
			mBookMarkViewHolder.add(holder);
		}
	}
	
	private void setDefaultDrawable (final BookmarkViewHolder holder) {
		if (mActivity != null) {
        	final int drawableId = R.drawable.reader_common_picto_bookmark_filled;
			if (Build.VERSION.SDK_INT >= 21) {
				// From API 21 the drawable is resolved against the activity theme.
				holder.getBookmarkIcon().setImageDrawable(mActivity.getResources().getDrawable(drawableId, mActivity.getTheme()));
			} else {
				holder.getBookmarkIcon().setImageDrawable(mActivity.getResources().getDrawable(drawableId));
			}               			
        }
	}
	
	private void setTextColor(final Item item, final BookmarkViewHolder holder) {
		if (mActivity != null) {
			// getColor with a theme exists only from API 23; older devices use the themeless call.
			final int colorTextDefault = (Build.VERSION.SDK_INT >= 23) ? mActivity.getResources().getColor(R.color.reader_color_text_default_item, mActivity.getTheme()) :
							mActivity.getResources().getColor(R.color.reader_color_text_default_item);
							
        	// Selected titles take the bin colour, others the default text colour.
        	int color = (item.getItemIsSelected()) ? (Build.VERSION.SDK_INT >= 23) ? mActivity.getResources().getColor(R.color.reader_color_bin_item, mActivity.getTheme()) :
        				mActivity.getResources().getColor(R.color.reader_color_bin_item) :
        					colorTextDefault;
                		
        	holder.getTitle().setTextColor(color);
		}
	}
	
	private void setListeners(final Item item, final BookmarkViewHolder holder) {
		// Both icons share this listener, so clicking either one toggles the item.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				item.setItemIsSelected(!item.getItemIsSelected());
        		setTextColor(item, holder);
        					        			
        		AnimatorSet flipCloseAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.flip_close);
        		AnimatorSet flipOpenAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.flip_open);
        		
        		// Selecting flips the page icon out and the selected icon in; deselecting does the
        		// reverse.
        		if(item.getItemIsSelected()){
        			flipCloseAnimatorSet.setTarget(holder.getBookmarkIcon());
        			flipOpenAnimatorSet.setTarget(holder.getSelectedIcon());
        		} else {
        			flipCloseAnimatorSet.setTarget(holder.getSelectedIcon());
                	flipOpenAnimatorSet.setTarget(holder.getBookmarkIcon());
        		}
        		flipCloseAnimatorSet.start();
        		flipOpenAnimatorSet.start();
        		
        		toggleTrashBin(item);
			}
		};
		
        holder.getBookmarkIcon().setOnClickListener(listener);
        holder.getSelectedIcon().setOnClickListener(listener);
	}
	
	private void toggleTrashBin(Item item) {
		Predicate<Item> isSelected = new Predicate<Item>() {
			@Override
			public boolean apply(Item aItem) {
				return aItem.getItemIsSelected();
			}
		};
		
		Collection<Item> itemFound = filter(BookMark.instance(), isSelected);
        // SELECT is sent only when this click made the first selection, and UN_SELECT only when
        // none are left. Selecting a second item, with 2 now selected, sends nothing.
        if (item.getItemIsSelected() && itemFound.size() == 1) {
        	mObservable.notifyObservers(MenuState.SELECT);
        } else if (itemFound.isEmpty()) {
        	mObservable.notifyObservers(MenuState.UN_SELECT);
        }
	}
	
	@Override
	public int getItemCount() {
		return BookMark.instance().size();
	}
	
	public void deSelectAll(){
		for (int i = 0; i < BookMark.instance().size(); i++) {
            BookMark.instance().get(i).setItemIsSelected(false);
        }
		notifyDataSetChanged();
		mObservable.notifyObservers(MenuState.UN_SELECT);
	}
	
	/**
	 * Each selected item is deleted from memory and the database by its page, and its row is
	 * animated out before one UN_SELECT and a full refresh.
	 */
	public void removeItems(){
		Predicate<Item> isSelected = new ItemPredicateIsSelected();
		Collection<Item> itemsFound = filter(BookMark.instance(), isSelected);
		for (Item item : itemsFound) {
			item.getViewHolder().getBookmarkIcon().setOnTouchListener(null);
			deleteItem(item.getPage0based());
			setRemoveAnimation(item.getViewHolder().itemView);
		}
		if(mObservable != null){
			mObservable.notifyObservers(MenuState.UN_SELECT);
		}
		notifyDataSetChanged();
	}
	
	@Override
	protected boolean removeItem(int page0based){
		boolean result = false;
		if(BookMark.instance() != null && !BookMark.instance().isEmpty()){
			// The first bookmark on the given page is removed, if there is one.
			Collection<Item> itemFound = filter(BookMark.instance(), new ItemPredicateAdded(page0based, false));
			Item item = itemFound.isEmpty() ? null : itemFound.iterator().next();
			if(item != null){				
				int index = BookMark.instance().indexOf(item);
				BookMark.Item compactItem = BookMark.instance().remove(index);
				result = compactItem != null ? true : false;
			}
		}
		return result;
	}
	
	@Override
	public boolean addItem(int pagePosition0based){
		boolean success = true;
		try{
			// The title is the page-label prefix, a space and the document's page label; an
			// exception here returns false and adds nothing.
			String pagelabel = (mActivity != null) ? 
								mActivity.getString(R.string.READER_PAGELABEL).concat(" ").concat(mActivity.getDocument().getPageLabel(pagePosition0based, true))
								: ""; 
			Item item = BookMark.instance().newBookMarkItem(pagelabel, pagePosition0based);
			
			BookMark.instance().add(item);
			// Sorting after the append keeps the list in page order for binding and the
			// right-to-left mirror.
			BookMark.instance().sortByPage();
			notifyDataSetChanged();
		}
		catch (Exception e){
			success = false;
			ReaderExceptionLogger.logExceptions(getClass().getName(), "addItem", e, ReaderExceptionLogger.LOG.ERROR);
		}
		return success;
	}
	
	@Override
	public boolean hasItem0based(int position) {
		boolean result = false;
		try {
			if(BookMark.instance() != null) {
				// In landscape, page 4 also matches a bookmark on page 5, since both pages show
				// together; page 0 and portrait match only the page itself.
				Predicate<Item> isAdded = new ItemPredicateAdded(position, getIsDoublePage(position));
				Collection<Item> itemFound = filter(BookMark.instance(), isAdded);
				result = (itemFound.isEmpty()) ? false : true;	
			}
		} catch (Exception e) {
			ReaderExceptionLogger.logExceptions(getClass().getName(), "hasItem0based", e, ReaderExceptionLogger.LOG.ERROR);
		}
		return result;
	}
	
	/**
	 * is double page visible in landscape mode
	 * @param pagePosition0based
	 * @return true if page is visible
	 */
	boolean getIsDoublePage(int pagePosition0based){
		// Page 0 is never paired, so it is treated as shown alone.
		return (pagePosition0based > 0 
				&& mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE); 
	}
	
	/**
	 * Returns the new row id, or -1 when no bookmark matches or the insert fails.
	 */
	public long saveItem(int pagePosition0based){
		long databaseState = -1L;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		if(BookMark.instance() != null){
			Predicate<Item> isAdded = new ItemPredicateAdded(pagePosition0based, getIsDoublePage(pagePosition0based));
			Collection<Item> itemFound = filter(BookMark.instance(), isAdded);
			if(itemFound.isEmpty() == false){
				Item item = (Item)itemFound.toArray()[0];
				ContentValues values = new ContentValues();
				values.put("docId", BookMark.instance().getDocID());
				values.put("title", item.getTitleItem());
				values.put("page", item.getPage0based());
				databaseState = db.insert("bookmark_entry", null, values);
				// The row id becomes the item's id, which deleteItem later uses to find the
				// database row.
				item.setUniqueId(databaseState);
			}
		}
		return databaseState;
	}
	
	
	/**
	 * Returns the number of rows deleted, or -1 when no bookmark matches.
	 */
	public long deleteItem(int page0based){
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		long databaseState;
		db.beginTransaction();

		if(BookMark.instance() != null){
			Predicate<Item> isAdded = new ItemPredicateAdded(page0based, getIsDoublePage(page0based));
			Collection<Item> itemFound = filter(BookMark.instance(), isAdded);
			if(itemFound.isEmpty() == false){
				// The first match is taken, so in landscape this may be the bookmark on the
				// following page.
				Item item = itemFound.iterator().next();
				boolean state = BookMark.instance().remove(item);
				
				if(state == false){
					Log.e(getClass().getName(), "remove bookmark failed!");
				}
				
				String selection = "_id" + " LIKE ? ";
				String[] selectionArgs = { String.valueOf(item.getUniqueId()) };
					
				databaseState = db.delete("bookmark_entry", selection, selectionArgs);
				// The transaction is marked successful only on this path; otherwise endTransaction
				// rolls back.
				db.setTransactionSuccessful();
			}
			else{
				databaseState = -1L;
			}
		}
		else{
			databaseState = -1L;
		}
		db.endTransaction();
		return databaseState;
	}
	
	public boolean hasItemSelected(){
		Predicate<Item> isSelected = new ItemPredicateIsSelected();
		Collection<Item> itemsFound = filter(BookMark.instance(), isSelected);
		
		return (itemsFound.isEmpty() == false ) ? true : false;
	}
	
	/**
	 * Builds a new list of matches in the target's order; the target is not changed.
	 */
	private <T> Collection<T> filter(ArrayList<T> target, Predicate<T> predicate) {
	    Collection<T> result = new ArrayList<T>();
	    
	    for (T element: target) {
	        if (predicate.apply(element)) {
	            result.add(element);
	        }
	    }
	    return result;
	}
	
	@Override
	public void clean() {
		mDelayHandler = null;
		if(mDbHelper != null){
			mDbHelper.close();
		}
		mDbHelper = null;
		mObservable = null;
		if(mBookMarkViewHolder != null) {
			for (BookmarkViewHolder viewHolder : mBookMarkViewHolder) {
				viewHolder.getBookmarkIcon().setOnTouchListener(null);
			}
			mBookMarkViewHolder.clear();
		}
		
		mBookMarkViewHolder = null;
        // The static doc ID remains set after the singleton is reset.
        BookMark.instance().clean();
		super.clean();
	}
	
	/**
	 * Debounces per row: a pending request for this holder is cancelled, and a new one runs after
	 * 100 ms. Renders run one at a time on the serial executor. Since the item passes its own
	 * page, setBitmap keeps the bitmap as its thumbnail and shows it unless the item is selected.
	 */
	void getThumb (final DLYProvider provider, final BookmarkViewHolder holder, final Item item) {
		if (holder.runnable != null) {
            mDelayHandler.removeCallbacks(holder.runnable);
        }
		holder.runnable = new Runnable() {
            @Override
            public void run() {
            	holder.task = new AsyncTask<Void, Void, Bitmap>() {
                	@Override
                    protected Bitmap doInBackground(Void ... voids) {
                		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                		return provider.renderPageToBitmap(item.getPage0based());
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                    	if(!isCancelled()){
                    		item.setBitmap(bitmap, item.getPage0based());
                    	}
                    }
                };
                holder.task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
            }
        };
        mDelayHandler.postDelayed(holder.runnable, 100L);
	}
	
	
	/**
	 * Matches a bookmark on the given page or, when isDoublePage is set, on the page after it.
	 */
	private static class ItemPredicateAdded implements Predicate<Item> {
		
		private final int position;
		private final boolean isDoublePage;
		
		public ItemPredicateAdded(int position, boolean isDoublePage) {
			this.position = position;
			this.isDoublePage = isDoublePage;
		}

		@Override
		public boolean apply(Item aItem) {
			return (aItem.getPage0based() == position) 
					|| (isDoublePage && aItem.getPage0based() == (position + 1)); 
		}
	}
	
	/**
	 * Matches bookmarks the user has selected.
	 */
	private static class ItemPredicateIsSelected implements Predicate<Item> {
		@Override
		public boolean apply(Item aItem) {
			return aItem.getItemIsSelected();
		}
	}
}
