/*
 * Hosts a PSPDFKit reader for one document and adds app features around it: a navigation drawer
 * with bookmark and bonus submenus, a seek bar with a single-page preview, a thumbnail grid that
 * can be shown and hidden, and annotation drawables that open enrichments when touched. Every
 * touch passes through dispatchTouchEvent, which schedules a delayed press on the
 * AnnotationsDrawableProvider; the DrawablesCallback dwc records the annotation that was hit, and
 * the next ACTION_UP reports it to the static ReaderActivityListener. Reading direction, summary
 * page, article ids and bonus data come from the DLYProvider reached through the document source.
 * onCreate builds the drawer, previews and listeners, and onDocumentLoaded registers the
 * annotation provider and bonus views once a document exists. On smartphones a configuration
 * change releases previews and the provider, passes the grid and annotation flags forward in the
 * intent, and stops onDestroy from running release().
 */
package com.elvavia.reader2016;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusReaderLayout;
import com.elvavia.reader2016.drawables.AnnotationsDrawable;
import com.elvavia.reader2016.drawables.DrawablesCallback;
import com.elvavia.reader2016.drawables.TouchParams;
import com.elvavia.reader2016.help.HelpActivity;
import com.elvavia.reader2016.media.MediaView;
import com.elvavia.reader2016.menu.BonusRVAdapter;
import com.elvavia.reader2016.menu.BookmarkRVAdapter;
import com.elvavia.reader2016.menu.MenuFragment;
import com.elvavia.reader2016.menu.MenuFragmentListener;
import com.elvavia.reader2016.menu.MenuObservable;
import com.elvavia.reader2016.menu.MenuObserver;
import com.elvavia.reader2016.menu.MenuState;
import com.elvavia.reader2016.menu.RVAdapter;
import com.elvavia.reader2016.menu.RecyclerViewItemClickListener;
import com.elvavia.reader2016.preview.MultiPreviewFragment;
import com.elvavia.reader2016.preview.MultiPreviewRVAdapter;
import com.elvavia.reader2016.preview.PreviewRVAdapter;
import com.elvavia.reader2016.preview.PreviewUtils;
import com.elvavia.reader2016.preview.SinglePreviewFragment;
import com.elvavia.reader2016.providers.AnnotationsDrawableProvider;
import com.elvavia.reader2016.providers.DLYProvider;
import com.elvavia.reader2016.utils.BonusHandlerInterface;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.activity.ThumbnailBarMode;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.datastore.DocumentDataStore;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfActivity;

import java.math.BigDecimal;
import java.util.Observable;

/**
 * Besides the PDF callbacks, the activity serves as drawer item listener, menu observer for
 * bookmark selection, bonus handler host and gesture listener for its own GestureDetectorCompat.
 */
public class ReaderActivity extends PdfActivity  implements NavigationView.OnNavigationItemSelectedListener,
		MenuObserver, BonusHandlerInterface, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	
	/**
	 * Drawer toggle bound to the main toolbar; each open or close makes the options menu get
	 * rebuilt through onPrepareOptionsMenu.
	 */
	class DrawerToggle extends ActionBarDrawerToggle {
		public DrawerToggle(Activity activity, DrawerLayout drawer,
				Toolbar toolbar, int openDrawerContentDescRes,
				int closeDrawerContentDescRes) {
			super(activity, drawer, toolbar, openDrawerContentDescRes,
					closeDrawerContentDescRes);
		}

		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			invalidateOptionsMenu();

			// Closing the drawer drops any bookmark selection, so a delete button is not left
			// armed when the submenu is next opened.
			if (mMenuBookMarkAdapter != null)
				mMenuBookMarkAdapter.deSelectAll();
		}

		@Override
		public void onDrawerOpened(View view) {
			super.onDrawerOpened(view);
			invalidateOptionsMenu();
		}
	}

	/**
	 * Connects a MenuFragment's recycler view to MenuFragmentItemClick and forwards the fragment's
	 * delete action to the bookmark adapter; clear() detaches it again.
	 */
	private class MenuListener implements MenuFragmentListener {
		private MenuFragment mFragment;
		private RecyclerViewItemClickListener mRecyclerViewItemClickListener;

		public MenuListener() {
		}

		@Override
		public void onMenuFragmentCreated(MenuFragment fragment) {

			// A fragment without a view has no recycler yet, so nothing is attached and mFragment
			// keeps its previous value.
			if (fragment == null)
				return;

			if (fragment.getView() == null)
				return;

			mFragment = fragment;

			RecyclerView recyclerView = (RecyclerView) fragment.getView()
					.findViewById(R.id.menuRecyclerView);

			if (recyclerView == null)
				return;

			// Item positions from this listener go to MenuFragmentItemClick, which reads them
			// according to the current mMenuType.
			mRecyclerViewItemClickListener = new RecyclerViewItemClickListener(
					ReaderActivity.this,
					new RecyclerViewItemClickListener.OnItemListener() {
						public void onItemClick(int position) {
							MenuFragmentItemClick(position);
						}
					});

			recyclerView
					.removeOnItemTouchListener(mRecyclerViewItemClickListener);

			recyclerView.addOnItemTouchListener(mRecyclerViewItemClickListener);

		}

		/**
		 * Removes the bookmarks selected in the submenu, then refreshes the grid so its bookmark
		 * markers follow.
		 */
		@Override
		public void onMenuDeleteAction() {
			if (mMenuBookMarkAdapter != null)
				mMenuBookMarkAdapter.removeItems();

			if (multiPreview != null)
				multiPreview.update();
		}

		/**
		 * Detaches the click listener from the recycler found through the fragment's activity and
		 * drops it; called when leaving the submenu and in removeListeners.
		 */
		public void clear() {

			if (mFragment != null) {
				FragmentActivity a = mFragment.getActivity();

				if (a != null) {
					RecyclerView recyclerView = (RecyclerView) a
							.findViewById(R.id.menuRecyclerView);
					if (recyclerView != null)
						recyclerView
						.removeOnItemTouchListener(mRecyclerViewItemClickListener);
				}
			}

			if (mRecyclerViewItemClickListener != null)
				mRecyclerViewItemClickListener.removeListeners();

			mRecyclerViewItemClickListener = null;
		}
	}

	/**
	 * Drives the seek bar: while the thumb is held the hidden single-page preview is shown and
	 * scrolled, and on release the preview is hidden and the reader jumps to the chosen page.
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * True only between onStartTrackingTouch and onStopTrackingTouch, so progress set in code
		 * from onPageChanged does not move the preview.
		 */
		boolean seekBarIsTouch;


		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(seekBarIsTouch)
				renderSinglePreview(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			// Grabbing the seek bar cancels a pending annotation press and blocks annotation
			// actions until the thumb is released.
			handler.removeCallbacks(runnableForOnShowPressed);

			seekBarIsTouch = true;

			seekBarNoActionOnViewPager = true;

			FragmentManager fm = getSupportFragmentManager();        
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.show(preview).commit();

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int index;
			seekBarIsTouch = false;
			seekBarNoActionOnViewPager = false;

			FragmentManager fm = getSupportFragmentManager();        
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			ft.hide(preview).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();

			// Progress goes through computeRVIndex to a preview position, and PreviewUtils maps
			// that position to a page index for the current orientation before the animated jump.
			index = PreviewUtils.getIndexForRecyclerViewPositionToPage(getResources().getConfiguration().orientation,computeRVIndex(seekBar.getProgress()));
			getPdfFragment().setPageIndex(index, true);
		}

		/**
		 * Moves the preview to the position matching progress; with 11 thumbnails, progress 30
		 * gives round(10 * 30 / 100) = 3.
		 */
		private void renderSinglePreview(int progress) {
			if(preview != null){		
				int index = computeRVIndex(progress);

				preview.goToPosition(index);
			}
		}

	}


	/**
	 * Key written both to the saved-state bundle and to the intent extras, read in
	 * onRestoreInstanceState and onStart to reopen the grid.
	 */
	private static final String GRID_IS_OPEN = "GRID_IS_OPEN";
	/**
	 * Same dual use as GRID_IS_OPEN; carries whether annotation data was already populated into
	 * the next AnnotationsDrawableProvider.
	 */
	private static final String ANNOTATION_ALREADY_INIT = "ANNOTATION_ALREADY_INIT";

	/**
	 * Static, so it is shared by every instance and outlives any one of them; each use below
	 * checks it for null first.
	 */
	private static ReaderActivityListener mSReaderActivityListener;

	// The desired alignment of the media container when shared to Bonus Reader or when available later on
	private static boolean sBonusReaderAlignBottom = true;

	/**
	 * Static method to allow the owning application to register a listener to this activity
	 */
	synchronized static void setReaderActivityListener(ReaderActivityListener listener) {
		mSReaderActivityListener = listener;
	}

	/**
	 * Set in onDocumentLoaded; until then the drawer's back button does nothing.
	 */
	private  boolean docIsLoaded = false;
	private  MenuType mMenuType = MenuType.MENU_NONE;

	/**
	 * Horizontal scroll of the document view captured at ACTION_DOWN, compared in
	 * setRunnableShowPressed to skip presses once the view has moved.
	 */
	private int scrollX = 0;

	// for Bonus Enrichments viewing
	private  View savedMediaContainer;
	/**
	 * Shows or clears an enrichment in the bonusLayout view, when this layout contains one.
	 */
	private  BonusHandler mBonusHandler = new BonusHandler() {
		@Override
		void clearBonus() {
			BonusReaderLayout bonuslayout = findViewById(R.id.bonusLayout);

			if (bonuslayout != null) {
				bonuslayout.clearBonus();
			}
		}

		@Override
		void showBonus(Bonus bonus, DLYProvider provider) {
			BonusReaderLayout bonuslayout = findViewById(R.id.bonusLayout);

			if (bonuslayout != null) {
				bonuslayout.showBonus(bonus, provider);
			}
		}
	};

	/**
	 * Thumbnail grid fragment, added hidden in createMultiPreview and shown by openGrid.
	 */
	MultiPreviewFragment multiPreview;
	/**
	 * Annotation drawable provider, created and registered in onDocumentLoaded, unregistered and
	 * released in onDestroy.
	 */
	AnnotationsDrawableProvider xdp;
	/**
	 * Drawable returned by the delayed press; it receives the ACTION_UP touch parameters and is
	 * then cleared.
	 */
	AnnotationsDrawable pressedImmAnnotation;	
	/**
	 * Single-page preview fragment shown above the reader while the seek bar is dragged.
	 */
	SinglePreviewFragment preview;
	/**
	 * Whether the thumbnail grid is showing; it picks the options menu layout and is saved across
	 * recreation.
	 */
	protected  boolean mOpenMultiPreviewGrid;
	Handler handler = new Handler(); 
	/**
	 * Annotation reported by dwc during a press; a non-null value at ACTION_UP opens its
	 * enrichment.
	 */
	Annotation clickImmAnnotation;
	boolean zoneIsTouch = false;
	GestureDetectorCompat mGesture;
	boolean scrolled = false;	
	boolean backXML = false;	
	/**
	 * Set only by a smartphone configuration change so onDestroy skips release() for that
	 * recreation, and reset at the end of onDestroy.
	 */
	boolean configurationChangedSmartPhone = false;
	/**
	 * Rebuilt on every qualifying ACTION_DOWN and cancelled on ACTION_UP, on zoom or multi-touch,
	 * and when the seek bar is grabbed.
	 */
	Runnable runnableForOnShowPressed;

	DrawerToggle mDrawerToggle;
	private Menu mMenu;
	private MenuListener mMenuListener;
	private BookmarkRVAdapter mMenuBookMarkAdapter;
	private BonusRVAdapter mMenuBonusAdapter;
	private TextView mSubmenuTitle;
	/**
	 * Holds the single view whose fade-out is running, hidden by mMenuAnimationListener when the
	 * animation ends.
	 */
	private View mAnimatedView;// use for menu item visibility delegation
	private Bundle mBundle;
	private Vibrator hapticFeedBack;
	private boolean seekBarNoActionOnViewPager;
	private RecyclerViewItemClickListener mGridItemClickListener;
	private MenuItem mSelectedItem;
	private Animator.AnimatorListener mMenuAnimationListener;
	private RelativeLayout mMenuBack;
	private RelativeLayout mMenuGoApp;
	private boolean mAnnotationProviderIsAlreadyPopulate;

	@Override
	public BonusHandler getBonusHandler() {
		return mBonusHandler;
	}

	/**
	 * Hides the reader UI; posted two seconds after a fresh start in onCreate.
	 */
	Runnable runnableForuserInterface = new Runnable() {

		@Override
		public void run() {
			hideUserInterface();

		} 

	};

	/**
	 * Posted two seconds after each page change, replacing any earlier post, so the provider's
	 * animation event fires only once paging has settled; a NullPointerException raised inside it
	 * is logged rather than thrown.
	 */
	Runnable runnableForLinkAnnotation = new Runnable() { 
		@Override
		public void run() {

			if(xdp != null){
				try{
					xdp.dispatchEventForAnnimation();
				}catch(NullPointerException e){
					Log.e(getClass().getName(),"runnableForLinkAnnotation", e);

				}
			}
		}
	};

	/**
	 * backXML stays true from the switch to the web reader until two seconds after this activity
	 * starts again; meanwhile the bookmark toolbar action is ignored.
	 */
	Runnable runnableForBackXML = new Runnable(){

		@Override
		public void run() {
			backXML = false;
		}

	};

	/**
	 * Called by annotation drawables with a page index and an annotation index; it looks the
	 * annotation up in the document, vibrates for 200 ms and marks the zone as touched when an
	 * annotation was found.
	 */
	DrawablesCallback dwc = new DrawablesCallback() {
		public void action(int pageIndex, int index) {

			// Annotation hits are ignored from the moment the seek bar is grabbed until it is
			// released or a touch reaches onTouchEvent again.
			if(seekBarNoActionOnViewPager)
				return;

			// When the document or its annotation provider is missing, clickImmAnnotation keeps
			// the value it had, which dispatchTouchEvent clears on each ACTION_DOWN through
			// onDown.
			if(getDocument() != null && getDocument().getAnnotationProvider() != null){
				clickImmAnnotation = (Annotation) getDocument().getAnnotationProvider().getAnnotation(pageIndex, index).get();   
			}

			hapticFeedBack.vibrate(200);
			if(clickImmAnnotation != null){
				zoneIsTouch = true;
			}
		}  
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		docIsLoaded = false;

		// The flag comes from the intent, where onConfigurationChanged stores it before a
		// smartphone recreation.
		mAnnotationProviderIsAlreadyPopulate = getIntent().getBooleanExtra(ANNOTATION_ALREADY_INIT, false);
		mBonusHandler.setActivity(this);

		setToolBarListeners();

		// Must follow super.onCreate, since it looks up views from the PDF activity layout and
		// reads the intent extras.
		initImmViews();

		mGesture= new GestureDetectorCompat(this, this);

		// The UI auto-hide is scheduled only on a first start, not when state is being restored.
		if (savedInstanceState == null) {
			handler.postDelayed(runnableForuserInterface, 2000);
		}

	}

	/**
	 * Connects the toolbar's navigation button to the drawer: it closes the drawer when visible
	 * and opens it otherwise, and the same toggle is registered as drawer listener.
	 */
	private void setToolBarListeners() {

		final Toolbar toolbar = findViewById(R.id.pspdf__toolbar_main);

		final DrawerLayout drawer = findViewById(R.id.drawer_layout);
		mDrawerToggle = new DrawerToggle(this, drawer, toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		mDrawerToggle.syncState();

		if (drawer != null)
			drawer.addDrawerListener(mDrawerToggle);

		NavigationView navigationView = findViewById(R.id.nav_view);
		if (navigationView != null)
			navigationView.setNavigationItemSelectedListener(this);

		if (toolbar != null)
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (drawer != null) {
						if (drawer.isDrawerVisible(Gravity.START)) {
							drawer.closeDrawer(Gravity.START);
						} else {
							drawer.openDrawer(Gravity.START);
						}
					}
				}
			});

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The vibrator is fetched here and dropped in release(); dwc uses it for the 200 ms press
		// feedback.
		hapticFeedBack = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		if(mSReaderActivityListener != null) {
			mSReaderActivityListener.onReaderActivityStart(this);
		}


		// Reopens the grid when the previous instance saved it as open through the intent extras.
		if (getIntent().getBooleanExtra(GRID_IS_OPEN, false)) {
			openGrid();

		}

		// Restarts the two-second window after returning from the web reader, so a toolbar tap
		// landing during the return does not toggle a bookmark.
		if (backXML){
			handler.removeCallbacks(runnableForBackXML);
			handler.postDelayed(runnableForBackXML, 2000);
		}
	}


	@Override    
	public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {  
		super.onPageChanged(document, pageIndex);
		// Stores the page under the key onDocumentLoaded reads, so the next opening resumes here
		// and skips the right-to-left jump to the last page.
		DocumentDataStore.getInstance().getDataForDocument(document).putInt("PSPDFKit.lastViewedPage", pageIndex);

		int o = getResources().getConfiguration().orientation;

		if(mSReaderActivityListener != null) {
			int pages[] = { pageIndex };
			// In landscape two pages are reported after the cover; for example page 3 of 10
			// reports {3, 4}, while page 0 and the last page report only themselves, in line with
			// firstPageAlwaysSingle in prepareConfiguration.
			if (o == Configuration.ORIENTATION_LANDSCAPE && pageIndex > 0 && pageIndex + 1 < getDocument().getPageCount() ) {
				pages = new int[] { pageIndex, pageIndex + 1 };
			}
			
			mSReaderActivityListener.onReaderPageOpen(pages);
		}
		
		SeekBar s = findViewById(R.id.seekBar);

		// Skipped during a drag so the thumb is not moved under the finger; otherwise progress =
		// position / (thumbnails - 1) * 100, e.g. position 5 of 11 thumbnails gives 50.
		if(!seekBarNoActionOnViewPager)
			s.setProgress(Math.round( PreviewUtils.getPageToIndexForRecyclerViewPosition(o, pageIndex ) / ((thumbnailNumber() - 1)*1f) * 100f ));

		setBookMarkIcon(mMenu.findItem(R.id.action_bookmark), pageIndex);
		setModeTextButtonVisibility(pageIndex);
		// Re-arms the delayed animation event so only the last page change within two seconds
		// triggers it.
		handler.removeCallbacks(runnableForLinkAnnotation);
		handler.postDelayed(runnableForLinkAnnotation, 2000);

	}

	/**
	 * Runs once the PDF is available, which is the first point where the provider, page count and
	 * annotations can be used.
	 */
	@Override
	public void onDocumentLoaded(@NonNull PdfDocument document) {
		super.onDocumentLoaded(document);

		docIsLoaded = true;
		setModeTextButtonVisibility(0);

		initBonus();

		// Create annotations provider
		xdp = new AnnotationsDrawableProvider(this, mAnnotationProviderIsAlreadyPopulate);
		// From now on every new provider, including ones built after recreation, is told that the
		// annotation data already exists.
		mAnnotationProviderIsAlreadyPopulate = true;

		// add providers to PSPDFKit
		getPdfFragment().registerDrawableProvider(xdp);

		// -1 means no page has ever been stored for this document; only then does a right-to-left
		// issue open on its last page.
		int lastViewedPage = DocumentDataStore.getInstance().getDataForDocument(document).getInt("PSPDFKit.lastViewedPage", -1);
		DLYProvider provider = (DLYProvider) getProvider();

		if (lastViewedPage == -1 && provider != null && !provider.isLeftToRight())
			getPdfFragment().setPageIndex(document.getPageCount()-1);

		NavigationView navigationView = findViewById(R.id.nav_view);
		Menu menu = navigationView.getMenu();
		if (menu != null) {
			hideMenuItemForArchiveDly(menu);
		}

	}

	/**
	 * Shows the text-mode button when an article exists for the visible page or, in landscape, for
	 * its facing page; the provider takes 1-based page numbers.
	 */
	private void setModeTextButtonVisibility(int pageIndex){
		ImageButton t = findViewById(R.id.text_mode_btn);
		DLYProvider provider = (DLYProvider) getProvider();

		if(t != null){
			String id1;
			String id2 = null;

			id1 = provider != null ? provider.getArticleIdForPage(pageIndex + 1) : null;

			// For index 3 in landscape this also checks page number 5, the facing page, as long as
			// index + 2 is below the page count.
			if (provider != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && pageIndex > 0 && pageIndex + 2 < getDocument().getPageCount()) {
				id2 = provider.getArticleIdForPage(pageIndex + 2);
			}

			if(id1 != null || id2 != null ){
				t.setVisibility(View.VISIBLE);
			}else{
				t.setVisibility(View.INVISIBLE);	
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = super.onPrepareOptionsMenu(menu);

		// The grid uses its own menu layout with a close action instead of the reader's bookmark
		// action.
		if (!mOpenMultiPreviewGrid) {
			getMenuInflater().inflate(R.menu.menu_reader2016, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_multi_preview, menu);
		}

		mMenu = menu;

		setBookMarkIcon(mMenu.findItem(R.id.action_bookmark), getPageIndex());

		// search disabled by default, activate by bundle parameter
		boolean showSearch = false;
		// Search is shown only when the caller's extras enable it and the grid is closed.
		if (!mOpenMultiPreviewGrid && mBundle != null && mBundle.getBoolean(ReaderController.Extra.ENABLED_SEARCH.name(), false)) {
			showSearch = true;
		}
		MenuItem m = mMenu.findItem(R.id.pspdf__menu_option_search);
		if (m != null)
			m.setVisible(showSearch);

		return ret;
	}

	/**
	 * Check the result of the permissions request and dispatch to the Bonus Handler.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		// The bonus handler gets the result first; the superclass handles it only when there is no
		// handler or the handler returns false.
		if(mBonusHandler == null ? true : !mBonusHandler.onRequestPermissionsResult(requestCode, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putBoolean(GRID_IS_OPEN, mOpenMultiPreviewGrid);
		outState.putBoolean(ANNOTATION_ALREADY_INIT, mAnnotationProviderIsAlreadyPopulate);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {

		// Restored before super so the toolbar is already in grid mode when the superclass
		// restores its own state.
		mOpenMultiPreviewGrid = inState.getBoolean(GRID_IS_OPEN);
		mAnnotationProviderIsAlreadyPopulate = inState.getBoolean(ANNOTATION_ALREADY_INIT);

		setToolBarButtonsForGridPreview(mOpenMultiPreviewGrid);

		super.onRestoreInstanceState(inState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Packages ending in ".test" keep the running configuration and skip the smartphone
		// teardown.
		if (getPackageName().endsWith(".test")) {
			return;
		}

		if (getResources() != null && getResources().getBoolean(R.bool.is_smart_phone)) {

			// Only smartphones rebuild on rotation because their page layout mode depends on
			// orientation; tablets use AUTO and keep the current setup.
			configurationChangedSmartPhone = true;

			if(xdp != null) {
				xdp.release();
			}

			// Grid and annotation state go into the intent because onStart and onCreate read them
			// from there after recreation.
			Intent intent = getIntent();
			intent.putExtra(GRID_IS_OPEN, mOpenMultiPreviewGrid);
			intent.putExtra(ANNOTATION_ALREADY_INIT, mAnnotationProviderIsAlreadyPopulate);
			setIntent(intent);
			destroyPreview();

			// Applies the configuration for the new orientation, keeping the title from the
			// caller's extras when present.
			setConfiguration(prepareConfiguration(newConfig.orientation, this, mBundle != null ? mBundle.getString(ReaderController.Extra.TITLE.name(), null) : null));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent runs only for touches no view consumed; this also re-enables
		// annotation actions after a seek bar drag.
		seekBarNoActionOnViewPager = false;

		return super.onTouchEvent(event); 
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first, feeding onDown, onScroll and onDoubleTap,
		// before the annotation logic runs.
		mGesture.onTouchEvent(event);
		DocumentView view = findViewById(R.id.pspdf__document_view);

		// isNotZoomed is true whenever the zoom rounded to one decimal differs from 1.0, so
		// annotation presses work only at the unzoomed scale.
		boolean isNotZoomed = Float.compare( getZoomLevel(getPdfFragment().getPageIndex()), 1 )  != 0;
		boolean singleTouch = event.getPointerCount() == 1;

		// Zooming or a second finger cancels any pending press and forgets the annotation hit.
		if(isNotZoomed || !singleTouch){
			handler.removeCallbacks(runnableForOnShowPressed); 
			clickImmAnnotation = null;
			zoneIsTouch = false;
		}

		// A press is scheduled only for a single finger at scale 1.0 and while the seek bar is not
		// blocking annotation actions.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isNotZoomed  && singleTouch && !seekBarNoActionOnViewPager) {
			scrollX = view.getScrollX();
			setRunnableShowPressed(event);
		}else if(event.getAction() == MotionEvent.ACTION_UP){ 
			handler.removeCallbacks(runnableForOnShowPressed);
			int index = getPageIndexForXTouch((int) event.getX(), getResources().getConfiguration().orientation);

			// The release goes to the page under the finger; in landscape the right half of the
			// view is the facing page.
			if(pressedImmAnnotation != null) {
				pressedImmAnnotation.update(null, 
						TouchParams.newInstance(index, event, new Point((int) event.getX(), (int) event.getY()), dwc));
			}

			pressedImmAnnotation = null;

			// Annotation names carry a dash-separated enrichment path, so a name "a-b" is passed
			// as {"a", "b"}.
			if(mSReaderActivityListener != null && clickImmAnnotation != null){
				String path[] = clickImmAnnotation.getName().split("-");
				mSReaderActivityListener.onReaderActivitySwitchToEnrichment(this, path);
			}

			zoneIsTouch = false;
			clickImmAnnotation = null;
		}
		return super.dispatchTouchEvent(event);
	}


	@Override
	public boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {

		// Annotations whose contents are "xml" toggle the reader UI and still reach the default
		// handling.
		if(clickedAnnotation != null && "xml".equals(clickedAnnotation.getContents())){
			toggleUserInterface();
		}else if(clickedAnnotation != null && "bonus".equals(clickedAnnotation.getContents()) && mSReaderActivityListener != null){
			String path[] = clickedAnnotation.getName().split("-");
			mSReaderActivityListener.onReaderActivitySwitchToEnrichment(this, path);

			// A "bonus" annotation opens its enrichment through the listener and returns false
			// without calling the superclass.
			return false;
		}

		return super.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation);
	}

	/**
	 * Prepares the provider's XML mode data and creates the bonus adapter once; any exception is
	 * logged and setBonusViews still runs.
	 */
	private  void initBonus() {

		DLYProvider provider = (DLYProvider) getProvider();

		try{

			if (provider != null)
				provider.initXMLModeData();

			// set current bonus list connection to adapter
			if (mMenuBonusAdapter == null)
				mMenuBonusAdapter = new BonusRVAdapter(this);

		}catch(Exception e) {
			Log.e(getClass().getName(), "initBonus", e);
		}

		setBonusViews();

	}

	/**
	 * Converts the event's screen coordinates into the page layout's own frame: raw (500, 900)
	 * with the layout at (100, 200) gives (400, 700).
	 */
	protected Point getRelativePosition(@NonNull PageLayout pageLayout, @NonNull MotionEvent event) {
		int[] topLeftOfView= new int[2];
		pageLayout.getLocationOnScreen(topLeftOfView);

		float rawX = event.getRawX();
		float rawY = event.getRawY();

		float relativeX = rawX - topLeftOfView[0];
		float relativeY = rawY - topLeftOfView[1];

		Point p = new Point((int)relativeX, (int)relativeY);
		return p;
	}

	/**
	 * In landscape after the cover, a touch on the right half of the document view belongs to the
	 * next page: with page 3 shown and a width of 2000, x 1500 gives 4.
	 */
	protected int getPageIndexForXTouch(int x, int orientation){	
		DocumentView documentView = findViewById(R.id.pspdf__document_view);

		int index = getPdfFragment().getPageIndex();
		if(orientation == Configuration.ORIENTATION_LANDSCAPE && getPdfFragment().getPageIndex() > 0){
			if(x > documentView.getWidth() / 2){
				return ++index;
			}
		}	

		return index;
	}

	/**
	 * Scales fractional coordinates by the document rect with y pointing down; for a 600 x 800
	 * rect and fractions left 0.1, top 0.9, right 0.5, bottom 0.2 the result is (60, -80, 360,
	 * 80).
	 */
	public RectF computeBoundingZone(@NonNull RectF documentRect, @NonNull RectF internalRect) {
		float xPoint = (documentRect.width()  *  internalRect.left);
		float yPoint = (documentRect.height()  * -1 ) * (1 - (internalRect.top));

		float right = (documentRect.width()  * internalRect.right );
		float bottom = (documentRect.height()  * -1 ) * internalRect.bottom;

		return new RectF(xPoint, yPoint, xPoint + right , yPoint - bottom);
	}

	/**
	 * The bookmark and bonus submenus open only while the home button is fully opaque, i.e. once
	 * the header has finished fading back from a submenu.
	 */
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.nav_summary) {
			gotoSummary();

		} else if (id == R.id.nav_bookmark
				&& Float.compare(mMenuGoApp.getAlpha(), 1f) == 0) {

			mMenuType = MenuType.MENU_BOOKMARK;
			openMenuFragment(mMenuBookMarkAdapter);

			// Reopening the bookmark submenu with a selection left over shows the delete button
			// straight away.
			if (mMenuBookMarkAdapter.hasItemSelected()) {
				MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(FragmentTag.F_MENU.name());
				if (menuFragment != null)
					menuFragment.setDeleteButtonVisiblity(true);
			}

		} else if (id == R.id.nav_bonus
				&& Float.compare(mMenuGoApp.getAlpha(), 1f) == 0) {

			mMenuType = MenuType.MENU_BONUS;
			openMenuFragment(mMenuBonusAdapter);

		} else if (id == R.id.nav_help) {

			gotoHelp();
		}

		// Returning false leaves the drawer item unselected.
		return false;
	}

	/**
	 * Jumps to the provider's summary page, or to page 0 when there is no provider, then closes
	 * the drawer.
	 */
	private void gotoSummary() {
		DataProvider provider = getProvider();
		int position = provider != null ? ((DLYProvider) provider).getSummary() : 0;
		getPdfFragment().setPageIndex(position, true);
		closeDrawer();
	}

	private void gotoHelp() {

		Intent launcherIntent = new Intent(this, HelpActivity.class);
		launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		// The fade transition is requested before startActivity together with
		// FLAG_ACTIVITY_NO_ANIMATION.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(launcherIntent);
	}

	public boolean onOptionsItemSelected(@NonNull MenuItem item) {

		int id = item.getItemId();

		try {
			// Toggles the bookmark of the current page unless the backXML window is still open
			// after returning from the web reader.
			if (id == R.id.action_bookmark && !backXML) {

				boolean success = true;
				int position = getPdfFragment().getPageIndex();

				// New bookmarks are added and saved; existing ones are deleted and the list is
				// refreshed; either way the icon and grid follow.
				if (!mMenuBookMarkAdapter.hasItem0based(position)) {
					success = mMenuBookMarkAdapter.addItem(position);
					mMenuBookMarkAdapter.saveItem(position);
				} else {
					mMenuBookMarkAdapter.deleteItem(position);
					mMenuBookMarkAdapter.notifyDataSetChanged();
				}

				if (!success)
					Log.w(getClass().getName(), "BookMark addItem error");

				setBookMarkIcon(item, position);

				if (multiPreview != null)
					multiPreview.update();
			}
		}catch(Exception e){
			// Failures in the bookmark toggle are logged and do not stop the default menu handling
			// below.
			ReaderExceptionLogger.logExceptions(getClass().getName(), "onOptionsItemSelected", e, ReaderExceptionLogger.LOG.ERROR);
		}

		if (id == R.id.action_preview_close) {
			closeGrid();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Receives the bookmark selection state from MenuObservable and shows the submenu's delete
	 * button only while something is selected.
	 */
	@Override
	public void update(Observable observable, Object data) {

		if (observable instanceof MenuObservable) {

			FragmentManager menuFragmentManager = getSupportFragmentManager();
			MenuFragment menuFragment = (MenuFragment) menuFragmentManager
					.findFragmentByTag(FragmentTag.F_MENU.name());

			if (menuFragment == null)
				return;

			if (data == MenuState.UN_SELECT)
				menuFragment.setDeleteButtonVisiblity(false);
			else if (data == MenuState.SELECT)
				menuFragment.setDeleteButtonVisiblity(true);
		}
	}


	/**
	 * Replaces the drawer content with a new MenuFragment for the given adapter under F_MENU and
	 * puts it on the back stack, then swaps the home button for the back button.
	 */
	private void openMenuFragment(RVAdapter listAdapter) {

		if (mMenuType == MenuType.MENU_BOOKMARK) {
			mSubmenuTitle.setText(R.string.READER_MENU_BOOKMARKS_TITLE);
		} else if (mMenuType == MenuType.MENU_BONUS){
			mSubmenuTitle.setText(R.string.sliding_pane_layout_bonus);
		}

		MenuFragment mMenuFragment = new MenuFragment();

		// The fragment listener is static, so it is set before setUp and cleared again in
		// removeListeners.
		MenuFragment.setMenuFragmentListener(mMenuListener);

		mMenuFragment.setUp(this, listAdapter);

		FragmentManager fm = getSupportFragmentManager();        
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.nav_view, mMenuFragment, FragmentTag.F_MENU.name()).addToBackStack(FragmentTag.F_MENU.name()).commit();

		showView(mMenuBack, true);
		showView(mMenuGoApp, false);
	}

	/**
	 * Shows the filled icon when the page (0-based) is bookmarked; with no item or no adapter
	 * nothing changes.
	 */
	private void setBookMarkIcon(MenuItem item, int position) {
		if (item == null || mMenuBookMarkAdapter == null)
			return;

		if (mMenuBookMarkAdapter.hasItem0based(position)) {
			item.setIcon(R.drawable.menu_item_bookmark_on);
		} else {
			item.setIcon(R.drawable.menu_item_bookmark_off);
		}
	}

	/**
	 * Every new gesture resets the hit state and scroll flag; returning false keeps the detector
	 * from claiming the gesture.
	 */
	@Override
	public boolean onDown(MotionEvent motionEvent) {

		zoneIsTouch = false;
		clickImmAnnotation = null;
		scrolled = false;

		return false;
	}

	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	/**
	 * Only notes that a scroll happened; paging itself is left to the document view.
	 */
	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
		scrolled = true;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		return false;
	}

	/**
	 * On tablets a double tap at scale 1.0 zooms to 4x in landscape or 2x in portrait around the
	 * tapped point, and any other scale goes back to 1x, animated over 150 ms; smartphones ignore
	 * it.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent motionEvent) {

		int page = getPdfFragment().getPageIndex();

		float finalScale = 1;

		if(!getResources().getBoolean(R.bool.is_smart_phone)){

			if(Float.compare(getZoomLevel(page), 1) == 0){

				finalScale = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;

			}else{
				finalScale = 1;

			}

			PointF center = new PointF(motionEvent.getX(), motionEvent.getY());
			// The tap point is turned into PDF coordinates in place before being passed to zoomTo.
			getPdfFragment().convertViewPointToPdfPoint(center, page);

			getPdfFragment().zoomTo((int)center.x, (int)center.y, getPdfFragment().getPageIndex(), finalScale , 150);

		}

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent motionEvent) {
		return false;
	}


	/**
	 * Rounds the zoom scale half-up to one decimal through its decimal string, so 1.04 reads as
	 * 1.0 and 1.05 as 1.1, making the comparisons with 1 tolerate small drift.
	 */
	protected float getZoomLevel(int page) {
		BigDecimal bd = new BigDecimal(Float.toString((this.getPdfFragment().getZoomScale(page))));
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue(); 
	}

	public void closeDrawer() {
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null)
			drawerLayout.closeDrawer(Gravity.START);
	}

	/**
	 * Wires views once per instance; the order matters, since mBundle is read by the text-mode and
	 * drawer setup, the bookmark adapter is handed to the grid adapter, and the grid must exist
	 * before its item listener is attached.
	 */
	private synchronized void initImmViews() {
		mBundle = getIntent().getExtras();

		ReaderToolBarCordimationLayout toolBarCoordinator = (ReaderToolBarCordimationLayout) findViewById(R.id.pspdf__toolbar_coordinator) ;

		if (toolBarCoordinator != null)
			toolBarCoordinator.setActivity(this);

		SeekBar slider = findViewById(R.id.seekBar);
		if (slider != null)
			slider.setOnSeekBarChangeListener(new SeekBarChangeListener());

		// The bookmark adapter is created before createMultiPreview because MultiPreviewRVAdapter
		// receives it.
		if (mMenuBookMarkAdapter == null)
			mMenuBookMarkAdapter = new BookmarkRVAdapter(this);

		setMenuListener();
		createSinglePreview(getPdfFragment().getPageIndex());
		createMultiPreview(getPdfFragment().getPageIndex());
		setMiltipreviewItemListener();
		setModeGridButtonListener();
		setTextModeButtonListener();

		NavigationView navigationView = findViewById(R.id.nav_view);
		Menu menu = navigationView.getMenu();
		if (menu != null)
			hideMenuItemForPDF(menu);

	}

	/**
	 * With no extras, or with the ISPDF extra set, the summary and bonus entries are hidden.
	 */
	private void hideMenuItemForPDF(@NonNull Menu menu){
		if (mBundle == null || mBundle.getBoolean(ReaderController.Extra.ISPDF.name())) {
			MenuItem item = menu.findItem(R.id.nav_summary);
			if (item != null)
				item.setVisible(false);

			item = menu.findItem(R.id.nav_bonus);
			if (item != null)
				item.setVisible(false);
		}
	}

	/**
	 * Once the document is loaded, the summary entry is visible only for left-to-right issues
	 * whose summary page is above 0; every other case hides it.
	 */
	private void hideMenuItemForArchiveDly(@NonNull Menu menu) {
		DataProvider provider = getProvider();

		if (provider instanceof DLYProvider) {

			MenuItem item = menu.findItem(R.id.nav_summary);
			if (item != null){

				DLYProvider dlyProvider = ((DLYProvider) provider);

				if(dlyProvider.isLeftToRight() && dlyProvider.getSummary() > 0){
					item.setVisible(true);

				}else if(!dlyProvider.isLeftToRight() && dlyProvider.getSummary()  < dlyProvider.getSize()){
					item.setVisible(false);

				}else{
					item.setVisible(false);
				}
			}
		}

	}

	/**
	 * Inflates the drawer header into the navigation view and binds its back and home buttons,
	 * starting with home visible and back faded out.
	 */
	private void setMenuListener() {

		NavigationView navigationView = findViewById(R.id.nav_view);

		//--- Inflate the header view and bind the fields
		View v = LayoutInflater.from(this).inflate(R.layout.sliding_pane_layout_header, navigationView);

		// Inflating with a root attaches the header, so the submenu title can be found from the
		// activity.
		mSubmenuTitle = findViewById(R.id.submenuTitle);

		setGoAppButtonListener(v);
		setBackMenuButtonListener(v);
		setButtonMenuListener();

		showView(mMenuBack, false);
		showView(mMenuGoApp, true);
	}

	/**
	 * The back button returns from a submenu, but only after the document has loaded.
	 */
	private void setBackMenuButtonListener(View v) {

		mMenuBack = v.findViewById(R.id.action_back);
		mMenuBack.setOnClickListener(null);
		mMenuBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!docIsLoaded)
					return;

				actionMenuBack();
			}
		});
	}

	/**
	 * Leaves the submenu: resets the menu type, detaches the item listener, swaps the buttons back
	 * and removes the menu fragment with a slide-out.
	 */
	private void actionMenuBack() {
		FragmentManager fm = getSupportFragmentManager();        
		FragmentTransaction ft = fm.beginTransaction();

		Fragment fragment  = getSupportFragmentManager().findFragmentByTag(FragmentTag.F_MENU.name());

		mMenuType = MenuType.MENU_NONE;
		mMenuListener.clear();

		if (mSelectedItem != null)
			mSelectedItem.setChecked(false);

		if (fragment != null) {

			try {
				showView(mMenuBack, false);
				showView(mMenuGoApp, true);
				ft.setCustomAnimations(android.R.anim.slide_in_left, R.anim.slide_out_left);
				ft.remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
				// The fragment's onDestroy is called directly after the removal is committed; any
				// exception in this block is logged.
				fragment.onDestroy();
			}catch(Exception e){
				ReaderExceptionLogger.logExceptions(getClass().getName(), "setMenuListener", e, ReaderExceptionLogger.LOG.ERROR);
			}

		}
	}


	/**
	 * Creates the menu fragment listener and the fade-out listener used by showView.
	 */
	private void setButtonMenuListener() {
		mMenuListener = new MenuListener();

		mMenuAnimationListener = new Animator.AnimatorListener() {


			@Override
			public void onAnimationStart(Animator animation) {

			}


			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end of a fade-out the faded view is set to GONE and the listener is taken
				// off its animator, so later fade-ins on that view do not hide it.
				if (mAnimatedView != null) {
					mAnimatedView.setVisibility(View.GONE);
					if (mAnimatedView.animate() != null)
						mAnimatedView.animate().setListener(null);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		};
	}

	/**
	 * The home button tears down both previews and the adapters before finishing the activity.
	 */
	private void setGoAppButtonListener(View v) {
		mMenuGoApp = v.findViewById(R.id.action_home);
		mMenuGoApp.setOnClickListener(null);
		mMenuGoApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				destroyPreview();
				finish();
			}
		});
	}

	private void setModeGridButtonListener() {
		ImageButton t = findViewById(R.id.grid_btn);

		if (t != null) {
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openGrid();
				}
			});
		}
	}

	private void setTextModeButtonListener(){
		ImageButton t = findViewById(R.id.text_mode_btn);

		if (t != null) {

			// With no extras, or for plain PDFs, the text-mode button stays invisible and gets no
			// listener.
			if (mBundle == null || mBundle.getBoolean(ReaderController.Extra.ISPDF.name())){
				t.setVisibility(View.INVISIBLE);
			}else {
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DLYProvider provider = (DLYProvider) getProvider();

						// Switches to the web reader at the current page only when the provider
						// contains XML articles, opening the backXML window.
						if (mSReaderActivityListener != null && provider != null && provider.containsXMLArticles()) {
							handler.removeCallbacks(runnableForBackXML);
							backXML = true;

							mSReaderActivityListener.onReaderActivitySwitchToWebReaderAtPage(ReaderActivity.this, getPdfFragment().getPageIndex());
						}
					}
				});
			}
		}
	}


	/**
	 * Shows the grid with the drawer locked shut and the toolbar in grid mode, then scrolls the
	 * grid to the current page.
	 */
	protected void openGrid() {
		mOpenMultiPreviewGrid = true;

		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null)
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		setToolBarButtonsForGridPreview(true);

		FragmentManager   fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.show(multiPreview).commit();

		if(multiPreview != null){

			int position = getPageIndex();
			DataProvider provider = getProvider();

			// Right-to-left issues have a mirrored grid, so with 10 pages index 9 becomes position
			// 1.
			if(provider != null && provider instanceof DLYProvider) {
				if(!((DLYProvider) provider).isLeftToRight())
					position = getDocument().getPageCount() - getPageIndex();
			}

			multiPreview.goToPosition(position);

		}
	}

	/**
	 * In grid mode the navigation icon and title are removed; leaving it restores the title and
	 * the menu icon used as home indicator.
	 */
	private void setToolBarButtonsForGridPreview(boolean gridIsOpen) {

		Toolbar toolbar = findViewById(R.id.pspdf__toolbar_main);

		if (toolbar != null && gridIsOpen)
			toolbar.setNavigationIcon(null);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(!gridIsOpen);

			if (!gridIsOpen)
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.reader_topbar_picto_menu);
		}
	}

	/**
	 * Reverses openGrid: unlocks the drawer, restores the toolbar and drawer indicator, and hides
	 * the grid; a failing commit is logged at debug level.
	 */
	protected void closeGrid() {
		mOpenMultiPreviewGrid = false;

		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null)
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		setToolBarButtonsForGridPreview(false);

		if (mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerToggle.syncState();
		}

		FragmentManager   fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (multiPreview != null){
			try {
				ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				ft.hide(multiPreview).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			} catch (Exception e) {
				ReaderExceptionLogger.logExceptions(getClass().getName(), "closeGrid", e, ReaderExceptionLogger.LOG.DEBUG);
			}
		}
	}


	/**
	 * Reinserts a media container kept by release(), updates the bonus drawer entry and listens to
	 * the bonus layout.
	 */
	private synchronized void setBonusViews() {
		BonusReaderLayout bonuslayout = findViewById(R.id.bonusLayout);

		// Restore a saved media container if one was found earlier
		if (savedMediaContainer != null) {
			if(bonuslayout != null) {
				bonuslayout.insertMediaContainer(savedMediaContainer, false, sBonusReaderAlignBottom);

			} else {
				// MediaView is not on this activity, clean up
				((MediaView)savedMediaContainer.findViewById(R.id.mediaView)).close();
			}

			// The saved container is used once, whether it was reinserted or closed.
			savedMediaContainer = null;
		}

		NavigationView navigationView = findViewById(R.id.nav_view);
		Menu menu = navigationView.getMenu();

		if (menu != null) {
			MenuItem bonusMenuItem = menu.findItem(R.id.nav_bonus);
			if(bonusMenuItem != null) {
				// The bonus entry is visible only when the adapter has at least one bonus.
				bonusMenuItem.setVisible(mMenuBonusAdapter == null ? false : mMenuBonusAdapter.getItemCount() > 0);
			}
		}

		if(bonuslayout != null) {
			bonuslayout.setBonusReaderListener(new BonusReaderLayout.BonusReaderListener() {
				/**
				 * Called by the bonus reader layout when a file is ready to be opened by another app
				 */
				@Override
				public void onMiscFileReady(Uri file) {

					// A finished file goes to the app picker and the bonus view is cleared.
					ReaderController.showAppPicker(ReaderActivity.this, file);
					bonuslayout.clearBonus();
				}

				/**
				 * Call the parent activity to request any required permissions.
				 */
				@Override
				public void onPermissionsRequired(String explanationDialogMsg, String[] permissionsRequested, MediaView.PermissionCallback permissionCallback) {
					if(mBonusHandler != null) {
						mBonusHandler.requirePermissions(explanationDialogMsg, permissionsRequested, permissionCallback);
					}
				}

				/**
				 * Called by the bonus reader layout when an enrichment could not be opened
				 */
				@Override
				public void onBonusOpenFailed() {
					if(mBonusHandler != null) {
						mBonusHandler.toastFailedOpeningBonus();
					}

					bonuslayout.clearBonus();
				}

				// Closing the bonus also drops the kept media container so it is not restored
				// later.
				@Override
				public synchronized void onCloseButtonClick() {
					bonuslayout.clearBonus();
					savedMediaContainer = null;
				}

				// Returning false leaves the full-screen request unhandled here.
				@Override
				public boolean onFullScreenButtonClick() {
					return false;
				}
			});
		}
	}

	/**
	 * Slides the bottom nav bar in or out; visibility is set right after starting the animation so
	 * the final state holds once it ends.
	 */
	public void slideUpDown(boolean up) {
		RelativeLayout navBar = (RelativeLayout) findViewById(R.id.navBar);
		Animation slideUp;
		Animation slideDown;

		if (up) {
			slideUp = AnimationUtils.loadAnimation(this, R.anim.navbar_up);
			if (navBar != null) {
				navBar.startAnimation(slideUp);
				navBar.setVisibility(View.VISIBLE);
			}
		} else {
			slideDown = AnimationUtils.loadAnimation(this, R.anim.navbar_down);
			if (navBar != null) {
				navBar.startAnimation(slideDown);
				navBar.setVisibility(View.INVISIBLE);
			}

		}
	}


	/**
	 * Fades a view in from alpha 0 or out from alpha 1 over 500 ms; it always becomes VISIBLE
	 * first, and a fade-out is skipped when the view is already transparent.
	 */
	private void showView(View v, boolean appear) {
		if (v == null)
			return;

		v.setVisibility(View.VISIBLE);

		if (appear) {
			v.setAlpha(0f);
			v.animate().alpha(1f).setDuration(500);
		} else {
			if (Float.floatToIntBits(v.getAlpha()) != Float.floatToIntBits(0f)) {
				// Only the latest fading view is tracked, so the end listener hides that one.
				mAnimatedView = v;
				v.setAlpha(1f);
				v.animate().alpha(0f).setDuration(500).setListener(mMenuAnimationListener);
			}
		}
	}


	/**
	 * Maps a 0 to 100 percentage onto the preview positions 0 to thumbnails - 1; with 11
	 * thumbnails, 50 gives 5.
	 */
	protected final int computeRVIndex(float percentForRV) {
		int result = Math.round((thumbnailNumber() - 1) * percentForRV / 100);
		return result;
	}

	/**
	 * Portrait shows one thumbnail per page; landscape shows pageCount / 2 + 1 for either parity,
	 * e.g. 10 pages give 6 and 11 pages give 6.
	 */
	protected int thumbnailNumber()  {

		if (getDocument() == null)
			return 0;

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			return getDocument().getPageCount();
		}else{
			if(getDocument().getPageCount() % 2 == 0){

				return (getDocument().getPageCount() / 2) + 1;
			}else{                                      

				return (getDocument().getPageCount() / 2) + 1;
			}
		}
	}

	/**
	 * Creates the single preview once and adds it hidden under F_PREVIEW; the seek bar shows and
	 * hides it.
	 */
	private void createSinglePreview(int position) {

		if(preview == null){
			preview = new SinglePreviewFragment();
			preview.setUp(this,new PreviewRVAdapter(this), position);
		}

		FragmentManager   fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.add(R.id.readerContainer, preview, FragmentTag.F_PREVIEW.name()).hide(preview).commit();
	}


	/**
	 * Cancels and removes both previews, detaches the grid item listener and cleans both menu
	 * adapters, then commits all removals in one transaction.
	 */
	protected void destroyPreview() {

		FragmentManager   fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

		if(preview != null){
			preview.cancel();
			ft.remove(preview);
			preview = null;
		}

		if(multiPreview != null){
			multiPreview.setListener(null);

			if(mGridItemClickListener != null)
				mGridItemClickListener.removeListeners();	
			mGridItemClickListener = null;
			multiPreview.cancel();
			ft.remove(multiPreview);
			multiPreview = null;
		}

		if (mMenuBookMarkAdapter != null)
			mMenuBookMarkAdapter.clean();
		mMenuBookMarkAdapter = null;

		if (mMenuBonusAdapter != null)
			mMenuBonusAdapter.clean();
		mMenuBonusAdapter = null;

		// Commit throws IllegalStateException once the activity state has been saved; that case is
		// only logged.
		try {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
		} catch (IllegalStateException e) {
			Log.d(getClass().getName(), "destroyPreview", e);
		}
	}

	/**
	 * Adds the grid once under F_MULTIPREVIEW and always leaves it hidden until openGrid.
	 */
	private void createMultiPreview(int position) {

		FragmentManager   fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		if(multiPreview == null){
			multiPreview = new MultiPreviewFragment();
			multiPreview.setUp(new MultiPreviewRVAdapter(this, mMenuBookMarkAdapter), position);
			ft.add(R.id.readerContainer, multiPreview, FragmentTag.F_MULTIPREVIEW.name());
		}

		ft.hide(multiPreview).commit();
	}

	/**
	 * Builds the grid item listener once and attaches it to the current grid; a click closes the
	 * grid and opens the page for the tapped position.
	 */
	protected void setMiltipreviewItemListener(){

		if(mGridItemClickListener == null){

			mGridItemClickListener = new RecyclerViewItemClickListener(ReaderActivity.this, new RecyclerViewItemClickListener.OnItemListener() {
				@Override
				public void onItemClick(int position) {
					closeGrid();

					int index = PreviewUtils.getIndexForRecyclerViewPositionToPage(getResources().getConfiguration().orientation, position);
					DataProvider provider = getProvider();

					if(provider != null && provider instanceof DLYProvider){
						if(!((DLYProvider) provider).isLeftToRight()){
							
							// For right-to-left issues the position is mirrored before conversion:
							// with 10 pages, position 2 gives newpos 7, converted as 6, and
							// position 3 gives newpos 6, converted as 7.
							int newpos = getDocument().getPageCount() - 1 - position;
							index = PreviewUtils.getIndexForRecyclerViewPositionToPage(getResources().getConfiguration().orientation, position % 2 == 0 ? Math.max(0, newpos - 1) : newpos + 1);
						}
					}

					getPdfFragment().setPageIndex(index, true);
				}
			});
		}

		if(multiPreview != null){

			multiPreview.setListener(mGridItemClickListener);
		}
	}


	/********************************************************************************************
	 **												HANDLE OF MEMORY LEAK : IMPORTANT !!!!		**
	 *********************************************************************************************/

	@Override
	protected synchronized void onDestroy() {

		// The provider is unregistered from the PDF fragment before it is released, so the
		// fragment no longer draws from it.
		if (xdp != null) {
			getPdfFragment().unregisterDrawableProvider(xdp);
			xdp.release();
		}

		xdp = null;

		BonusReaderLayout bonuslayout = findViewById(R.id.bonusLayout);
		if(bonuslayout != null) {
			bonuslayout.setBonusReaderListener(null);
		}

		ReaderToolBarCordimationLayout toolBarCoordinator = (ReaderToolBarCordimationLayout) findViewById(R.id.pspdf__toolbar_coordinator) ;

		if (toolBarCoordinator != null)
			toolBarCoordinator.release();

		super.onDestroy();

		// A smartphone rotation keeps the provider, adapters and listener notifications alive for
		// the recreated activity; every other destroy releases them.
		if (!configurationChangedSmartPhone) {
			release();
		}

		configurationChangedSmartPhone = false;
	}

	/**
	 * Releases provider data and adapters, removes listeners and, through the static listener,
	 * reports the destruction; the final block clears the fields.
	 */
	protected void release( ) { 
		DLYProvider provider = (DLYProvider) getProvider();

		if (provider != null)
			provider.release();

		if (mMenuBonusAdapter != null)
			mMenuBonusAdapter.clean();
		mMenuBonusAdapter = null;

		if (mMenuBookMarkAdapter != null)
			mMenuBookMarkAdapter.clean();

		mMenuBookMarkAdapter = null;

		Log.i(getClass().getName(), "onDestroyed");

		if(handler != null){
			handler.removeCallbacks(runnableForLinkAnnotation);
		}

		removeListeners();

		hapticFeedBack = null;

		BonusReaderLayout bonuslayout = findViewById(R.id.bonusLayout);
		// When finishing, the bonus is cleared and the media container dropped; otherwise the
		// container and its alignment are taken out of the layout and kept.
		if (this.isFinishing()) {
			clearAttributes();
			if(bonuslayout != null) {
				bonuslayout.clearBonus();
			}

			setMediaContainer(null);

		} else {
			if (bonuslayout != null) {
				setMediaContainer(bonuslayout.extractMediaContainer());
				setBonusReaderAlignBottom(bonuslayout.getAlignBottom());
			}
		}
		// The static listener hears about the destruction even when this instance is only being
		// recreated.
		if (mSReaderActivityListener != null) {
			mSReaderActivityListener.onReaderActivityDestroyed(this);
		}

		mGesture = null;
		mBundle = null;
		dwc = null;
		mDrawerToggle = null;

		mAnimatedView = null;
		mMenuType = null;
		mMenuBack = null;
		mMenuGoApp = null;

		handler = null;
		mMenuListener = null;

		if (mBonusHandler != null)
			mBonusHandler.release();

		mBonusHandler = null;

		runnableForLinkAnnotation = null;
		runnableForOnShowPressed = null;
		runnableForBackXML = null;
		runnableForuserInterface = null;
	}

	/**
	 * Kept container is reinserted or closed by setBonusViews.
	 */
	private void setMediaContainer(View mediaContainer) {
		this.savedMediaContainer = mediaContainer;
	}

	/**
	 * Static, so the alignment set here applies to later instances too.
	 */
	private synchronized static void setBonusReaderAlignBottom(boolean alignBottom) {
		ReaderActivity.sBonusReaderAlignBottom = alignBottom;
	}

	/**
	 * Clears the menu and drops drawer, menu and adapter references; used only when the activity
	 * is finishing.
	 */
	private void clearAttributes() {

		if (mMenu != null)
			mMenu.clear();

		mMenu = null;
		mDrawerToggle = null;
		mMenuBack = null;
		mMenuGoApp = null;
		mSelectedItem = null;
		mMenuListener = null;
		mGridItemClickListener = null;
		mMenuAnimationListener = null;
		mAnimatedView = null;

		if (mMenuBookMarkAdapter != null)
			mMenuBookMarkAdapter.clean();

		mMenuBookMarkAdapter = null;
	}

	/**
	 * Detaches every listener this activity set on views, fragments and the static menu fragment
	 * hook.
	 */
	private void removeListeners() {

		ImageButton t = findViewById(R.id.text_mode_btn);
		if (t != null)
			t.setOnClickListener(null);

		MenuFragment.setMenuFragmentListener(null);

		if (mMenuListener != null)
			mMenuListener.clear();

		NavigationView navigationView = findViewById(R.id.nav_view);

		if(navigationView != null)
			navigationView.setNavigationItemSelectedListener(null);	

		SeekBar slider = findViewById(R.id.seekBar);

		if (slider != null)
			slider.setOnSeekBarChangeListener(null);

		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null)
			drawerLayout.removeDrawerListener(mDrawerToggle);

		if (mMenuBack != null)
			mMenuBack.setOnClickListener(null);

		if (mMenuGoApp != null)
			mMenuGoApp.setOnClickListener(null);

		Toolbar toolbar = findViewById(R.id.toolbar);

		if (toolbar != null)
			toolbar.setNavigationOnClickListener(null);

		if (multiPreview != null)
			multiPreview.setListener(null);

		if(mGridItemClickListener != null)
			mGridItemClickListener.removeListeners();
		mGridItemClickListener = null;
	}

	/**
	 * An open drawer only closes; otherwise an open grid is closed, a showing bonus is cleared
	 * with its media container dropped, and the activity finishes.
	 */
	public synchronized void onBackPressed() {
		boolean finish = true;
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		BonusReaderLayout bonuslayout = (BonusReaderLayout) findViewById(R.id.bonusLayout);

		if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
			finish = false;
		}
		if (mOpenMultiPreviewGrid) {
			closeGrid();
		}
		if (finish == true && bonuslayout != null && bonuslayout.showingBonus()) {
			bonuslayout.clearBonus();
			savedMediaContainer = null;
		}
		if (finish) {
			finish();
		}
	}

	/**
	 * Bookmark positions are used directly as page indexes; bonus positions are turned into the id
	 * of the bonus at that position.
	 */
	void MenuFragmentItemClick(int position) {
		if (mMenuType == MenuType.MENU_BOOKMARK) {
			getPdfFragment().setPageIndex(position, true);

			DrawerLayout drawer = findViewById(R.id.drawer_layout);
			if (drawer != null)
				drawer.closeDrawer(Gravity.START);

		} else if (mMenuType == MenuType.MENU_BONUS) {
			// Switch to bonus reader
			if (mSReaderActivityListener != null && mMenuBonusAdapter != null) {
				mSReaderActivityListener.onReaderActivitySwitchToEnrichment(this, new String[] {mMenuBonusAdapter.getBonusAtPosition(position).id});

				closeDrawer();
			}
		}
		else {
			Log.e(getClass().getName(), "Item click on menu type \""+ mMenuType + "\" not handled");
		}
	}

	/**
	 * Builds a reading-only configuration: horizontal paging, fit to screen, first page alone,
	 * with editing, sharing, printing, thumbnails and overlays turned off and the layout mode
	 * chosen by getPageLayoutMode.
	 */
	public static PdfActivityConfiguration prepareConfiguration(int orientation, Context context, String title) {

		return new PdfActivityConfiguration.Builder(context).
				scrollDirection(PageScrollDirection.HORIZONTAL).
				hidePageNumberOverlay().
				hideThumbnailGrid().
				setThumbnailBarMode(ThumbnailBarMode.THUMBNAIL_BAR_MODE_NONE).
				setAnnotationInspectorEnabled(false).
				hideSettingsMenu().
				disableDocumentEditor().
				disableAnnotationEditing().
				disableAnnotationList().
				disableBookmarkEditing().
				disableBookmarkList().
				disableOutline(). 
				disableShare().
				disablePrinting().
				autosaveEnabled(false).
				layoutMode(getPageLayoutMode(context, orientation)).
				hideDocumentTitleOverlay().
				scrollbarsEnabled(false).
				hideUserInterfaceWhenCreatingAnnotations(false).
				firstPageAlwaysSingle(true).
				textSelectionEnabled(false).
				fitMode(PageFitMode.FIT_TO_SCREEN).
				title(title).
				build();
	}	

	/**
	 * Smartphones show two pages in landscape and one in portrait; tablets leave the choice to
	 * AUTO.
	 */
	protected static PageLayoutMode getPageLayoutMode(@NonNull Context context, int o){
		if(context.getResources().getBoolean(R.bool.is_smart_phone)){
			return o == Configuration.ORIENTATION_LANDSCAPE ? PageLayoutMode.DOUBLE : PageLayoutMode.SINGLE;
		}else {
			return PageLayoutMode.AUTO;
		}
	}

	public boolean annotationProviderIsAlreadyPopulate() {
		return mAnnotationProviderIsAlreadyPopulate;
	}

	/**
	 * Schedules the annotation press 50 ms after ACTION_DOWN, so an ACTION_UP arriving sooner
	 * cancels it before any drawable reacts.
	 */
	private void setRunnableShowPressed(final MotionEvent motionEvent) {

		final DocumentView docview = findViewById(R.id.pspdf__document_view);
		final DrawerLayout drawer = findViewById(R.id.drawer_layout);

		handler.removeCallbacks(runnableForOnShowPressed);

		// No press when the drawer is open at scale 1.0, when the grid is showing, or when the
		// document view has scrolled since ACTION_DOWN.
		if (Float.compare(getPdfFragment().getZoomScale(getPdfFragment().getPageIndex()), 1) == 0 && drawer != null && drawer.isDrawerOpen(Gravity.START)
				|| mOpenMultiPreviewGrid 
				|| docview != null && docview.getScrollX() != scrollX) {
			return;
		}

		runnableForOnShowPressed = new Runnable() {
			@Override
			public void run() {

				// The seek bar may have been grabbed during the 50 ms delay.
				if(seekBarNoActionOnViewPager)
					return;

				DataProvider provider = getProvider();

				boolean success = provider != null && docview != null && drawer != null;

				if(provider == null || !success)
					return;

				int index = getPageIndexForXTouch((int) motionEvent.getX(), getResources().getConfiguration().orientation);
				PageLayout pvg = docview.b(index);

				// The press is dispatched only when a layout exists for the touched page and the
				// event does not report ACTION_UP.
				if(pvg != null && motionEvent.getAction() != MotionEvent.ACTION_UP) {

					Point position = getRelativePosition(pvg, motionEvent);

					if (xdp != null) {
						// The drawable returned here becomes pressedImmAnnotation and later
						// receives the ACTION_UP release.
						pressedImmAnnotation = xdp.dispatchTouchEventForAnnimation(TouchParams.newInstance(index,
								motionEvent, 
								position, 
								dwc));
					}
				}
			}

		};

		handler.postDelayed(runnableForOnShowPressed, 50);

	} 

	/**
	 * Returns null when there is no document or no document source.
	 */
	private DataProvider getProvider() {
		return getDocument() != null ? getDocument().getDocumentSource() != null ? getDocument().getDocumentSource().getDataProvider() : null : null;
	}
}
