/*
 * Provides the shared frame for the app's screens: a toolbar, a left navigation drawer, a
 * three-panel flipper (login form, subclass content, search layout) and a waiting overlay, wrapped
 * around a content layout that each subclass supplies. onCreate runs fixed steps in order: base
 * data, subclass data, base views, subclass views, base listeners, subclass listeners. Once
 * storage write permission is held, startBaseFlow either shows the login panel or calls the
 * subclass's startFlow. Login and registration results arrive through the callback methods, which
 * store the user and restart the subclass flow through onNewUser. The chosen panel lives in a
 * static field shared by every instance, the process* methods forward requests to the shared queue
 * with the stored user's id, and AZMETagger page events follow the panel on screen.
 */
package com.elvavia.lne.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.LNEApplication;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.enums.UserType;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.adapters.NavigationListAdapter;
import com.elvavia.lne.ui.enums.BasePanel;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.listeners.ContentListener;
import com.elvavia.lne.ui.listeners.LoginFormListener;
import com.elvavia.lne.ui.listeners.OnBackButtonClickListener;
import com.elvavia.lne.ui.listeners.SearchLayoutListener;
import com.elvavia.lne.ui.listeners.SearchResultCommentsListener;
import com.elvavia.lne.ui.models.NavigationChild;
import com.elvavia.lne.ui.models.NavigationGroup;
import com.elvavia.lne.ui.models.NavigationItem;
import com.elvavia.lne.ui.models.SimpleNavigationItem;
import com.elvavia.lne.ui.views.LoginForm;
import com.elvavia.lne.ui.views.NavigationItemView;
import com.elvavia.lne.ui.views.SearchLayout;
import com.elvavia.lne.ui.views.common.WaitingView;
import com.elvavia.lne.utils.data.AppInfoUtils;
import com.elvavia.lne.utils.display.ActivityUtils;
import com.elvavia.lne.webservices.azme.AZMETagger;
import com.elvavia.lne.webservices.classic.LNERequestQueue;
import com.elvavia.lne.webservices.classic.callbacks.AddCommentCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleCommentsCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticleRelatedCallback;
import com.elvavia.lne.webservices.classic.callbacks.ArticlesSearchCallback;
import com.elvavia.lne.webservices.classic.callbacks.CategoryArticlesCallback;
import com.elvavia.lne.webservices.classic.callbacks.ChangeFavoriteStateCallback;
import com.elvavia.lne.webservices.classic.callbacks.FavoriteArticlesCallback;
import com.elvavia.lne.webservices.classic.callbacks.LoginCallback;
import com.elvavia.lne.webservices.classic.callbacks.NewspaperGetCatalogCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesUpdateCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressEditionCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressLast50SelectedCallback;
import com.elvavia.lne.webservices.classic.callbacks.PressSelectionCallback;
import com.elvavia.lne.webservices.classic.callbacks.RegisterCallback;
import com.elvavia.lne.webservices.classic.callbacks.UpdateUserCallback;
import com.elvavia.lne.webservices.classic.callbacks.WebSiteCategoriesCallback;
import com.elvavia.lne.webservices.classic.enums.LoginProcessStatus;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.reader2016.Reader2016Factory;
import com.onesignal.OneSignal;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

/**
 * Base activity for the app.
 * Related layout contains :
 * <ul>
 * <li>A toolbar (with the same behavior on all activities)</li>
 * <li>A container that can be filled with a custom layout</li>
 * </ul>
 *
 */
public abstract class BaseActivity extends AppCompatActivity implements LoginCallback,
																	  RegisterCallback,
																	  SearchLayoutListener,
																	  ContentListener
{
	/** Number of comments per page */
	protected static final int COMMENTS_PER_PAGE = 20;
	/** Number of results per page in case of search */
	protected static final int RESULTS_PER_PAGE = 20;

	/** Permission request code for reading the phone state */
	protected static final int REQUEST_READ_PHONE_STATE = 100;
	/** Permission request code for writing files on external storage */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;

	/**
	 * Opened in an external browser when the drawer's link image is tapped.
	 */
	private static final String LNE_WEBSITE_URL = "http://www.publisher.example/";
	/**
	 * Recipient of the contact mail that navigateToDestination builds for the Common_CONTACT
	 * destination.
	 */
	private static final String LNE_CONTACT_MAIL = "contact_mobile@publisher.example";

	/**
	 * Static, so the panel chosen in one activity is still set when another BaseActivity subclass
	 * is created; onCreateOptionsMenu and onBackPressed read it, and clearDeprecatedUserData
	 * resets it to null.
	 */
	private static BasePanel s_basePanel;

	/** Singleton for the request queue */
	private LNERequestQueue m_requestQueue;

	/** Standard toolbar */
	private Toolbar m_toolbar;
	/** Drawer (left navigation menu) */
	private DrawerLayout m_drawer;
	/** Toggle between menu button and back button */
	private ActionBarDrawerToggle m_toggle;
	/** Navigation list header : banner */
	private RelativeLayout m_drawerBanner;
	/** Navigation list header : LNE link Image */
	private ImageView m_lneLink;
	/** Navigation list header : "Retour" menu */
	private View m_menuBack;
	/** Navigation list header : Login button */
	private TextView m_loginButton;
	/** Navigation list */
	private ExpandableListView m_navigationList;

	/** ViewFlipper containing the base views activable with {@link #setBasePanel(BasePanel)} */
	private ViewFlipper m_baseFlipper;
	/** Login form of the app */
	private LoginForm m_loginForm;
	/** Layout for search with related views */
	private SearchLayout m_searchLayout;
	/** Waiting view */
	private WaitingView m_waitingView;

	/** Logged user */
	private LNEUser m_user;
	/** Inner back button listener, useful for a table of content in a newspaper */
	private OnBackButtonClickListener m_backButonListener;

	/** Specifies whether the reader was opened */
	private boolean m_triggeredAZMEDocReadStart;
	/** Navigation destination given by the launching intent */
	private NavigationDestination m_dest;


	// ACTIVITY LIFECYCLE -------------------------------------------------------------------------

	@Override
	protected final void onCreate( @Nullable Bundle savedInstanceState )
	{
		// The base layout must be set before any findViewById call in initBaseViews.
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_base );
		// Runs before initData so that m_user and the request queue already exist when the
		// subclass prepares its data.
		initBaseData();
		// Null when the launching intent carries no destination extra; the value is kept so that
		// onNewUser can rerun initData with it after a login.
		m_dest = (NavigationDestination) getIntent().getSerializableExtra( NavigationDestination.EXTRA_TAG );
		// The subclass prepares its data before any view exists, so initData must not touch views.
		initData( m_dest );
		// Base views come first because they inflate getContentLayoutId() into the container,
		// which initViews then looks up.
		initBaseViews();
		initViews();
		initBaseListeners();
		initListeners();
		// The flow starts only once write permission is held; otherwise it waits for
		// onRequestPermissionsResult to call startBaseFlow or to redirect the user.
		if( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
				!= PackageManager.PERMISSION_GRANTED )
			ActivityCompat.requestPermissions( this,
					new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_WRITE_EXTERNAL_STORAGE );
		else
			startBaseFlow();
	}

	/**
	 * Reports the page for the panel now shown each time the activity returns to the foreground.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		notifyAZMEPage();
	}

	/**
	 * The page is closed on pause unless launchReader just opened the reader's page; the flag is
	 * then cleared so that the next pause closes normally.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if( !m_triggeredAZMEDocReadStart )
			AZMETagger.onPageClose();
		m_triggeredAZMEDocReadStart = false;
	}

	/**
	 * onFinish runs only on a real finish, not when the system destroys the activity for a
	 * configuration change.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if( isFinishing() )
			onFinish();
	}


	// PERMISSIONS --------------------------------------------------------------------------------

	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
											@NonNull int[] grantResults )
	{
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );

		// Only the storage request is handled here; any other request code is ignored by this
		// method.
		switch( requestCode )
		{
			case REQUEST_WRITE_EXTERNAL_STORAGE:
				// An empty grantResults array, which the platform returns when the request is
				// interrupted, is treated as a denial.
				if( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
				{
					Log.i( BaseActivity.class.getSimpleName(), "External storage permission granted" );
					startBaseFlow();
				}
				else
				{
					Log.w( BaseActivity.class.getSimpleName(), "External storage permission denied" );
					// Hides any waiting overlay so that the warning dialog is the only thing on
					// screen.
					showWaitingView( false );
					Dialog dialog = ActivityUtils.showWarningDialog( this,
							R.string.defaultErrorTitle, R.string.permissionDenied );
					// The app cannot work without the permission, so dismissing the warning leaves
					// this screen for HomeActivity.
					dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss( DialogInterface dialogInterface )
						{
							ActivityUtils.switchActivity( BaseActivity.this, HomeActivity.class );
						}
					} );
				}
		}
	}


	// MENU ---------------------------------------------------------------------------------------

	@Override
	public final boolean onCreateOptionsMenu( Menu menu )
	{
		// The login panel shows an empty menu so that refresh and search cannot be used before
		// someone is logged in.
		if( s_basePanel == BasePanel.LOGIN )
			getMenuInflater().inflate( R.menu.no_menu, menu );
		else
			inflateDefaultMenu( menu );
		return true;
	}

	/**
	 * Subclasses may override this to inflate a different menu for every panel except login.
	 */
	protected void inflateDefaultMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.base_menu, menu );
	}

	/**
	 * Refresh goes to the subclass; search switches the flipper to the search panel, which also
	 * hides the toolbar.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
			case R.id.refresh:
				refresh();
				return true;
			case R.id.search:
				setBasePanel( BasePanel.SEARCH );
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected( item );
	}


	// INITIALIZATION -----------------------------------------------------------------------------

	private void initBaseData()
	{
		// The queue is a process-wide instance, so a login started from another activity is still
		// visible through getRegisteringStatus.
		m_requestQueue = LNERequestQueue.getInstance( getApplicationContext() );
		// Null when no user has been saved, which keeps the drawer locked and routes startBaseFlow
		// to the login panel.
		m_user = LNEPreferences.loadUser();
		m_triggeredAZMEDocReadStart = false;
	}

	private void initBaseViews()
	{
		// Custom content layout
		LinearLayout container = (LinearLayout) findViewById( R.id.container );
		// The subclass's layout is inflated inside the container as its parent, so initViews can
		// find its views.
		getLayoutInflater().inflate( getContentLayoutId(), container );

		// Standard toolbar
		m_toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( m_toolbar );

		// Drawer
		m_drawer = (DrawerLayout) findViewById( R.id.drawer );
		// Sets the drawer lock from the stored user before the toggle is attached.
		setDrawerLock();
		m_toggle = new ActionBarDrawerToggle( this, m_drawer, m_toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close );
		// The toggle listens to drawer slides so that the toolbar icon animates; syncState then
		// draws the icon for the current open or closed state.
		m_drawer.setDrawerListener( m_toggle );
		m_toggle.syncState();

		// Navigation views
		m_drawerBanner = (RelativeLayout) findViewById( R.id.drawerBanner );
		m_lneLink = (ImageView) findViewById( R.id.lneLink );
		// On smartphones the link image is scaled down to fit inside its bounds instead of using
		// the layout's scale type.
		if( ActivityUtils.isSmartphone(this) )
			m_lneLink.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
		m_menuBack = findViewById( R.id.menuBack );
		m_loginButton = (TextView) findViewById( R.id.loginButton );
		m_navigationList = (ExpandableListView) findViewById( R.id.navigationList );
		// Must follow the lookups of the login button and navigation list, because it writes to
		// both.
		invalidateNavigationDrawer();

		// Base flipper
		m_baseFlipper = (ViewFlipper) findViewById( R.id.baseFlipper );
		m_loginForm = (LoginForm) findViewById( R.id.loginForm );
		m_searchLayout = (SearchLayout) findViewById( R.id.searchLayout );
		// The search panel title comes from the subclass as a string resource id.
		m_searchLayout.setTitle( getSearchTitle() );
		m_waitingView = (WaitingView) findViewById( R.id.waitingView );
	}

	/**
	 * With no stored user the drawer is locked closed, so swiping cannot open it; any user,
	 * anonymous ones included, unlocks it. This is rerun after each login result.
	 */
	private void setDrawerLock()
	{
		if( m_user == null )
			m_drawer.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
		else
			m_drawer.setDrawerLockMode( DrawerLayout.LOCK_MODE_UNLOCKED );
	}

	/**
	 * Rebuilds the drawer header and list from the current user. A null or anonymous user gets the
	 * generic login text; others see their first and last names. A new adapter is built each time
	 * and the current activity's group is expanded, so in a WebActivity group 2 opens.
	 */
	private void invalidateNavigationDrawer()
	{
		// Login nav text
		if( m_user == null || m_user.type == UserType.ANONYMOUS )
			m_loginButton.setText( R.string.loginNavText );
		else
			m_loginButton.setText( m_user.firstName + " " + m_user.lastName );
		if( m_user != null )
		{
			UserType type = m_user.type;
		}

		// Navigation list
		NavigationListAdapter navigationAdapter = new NavigationListAdapter( this, getClass(), getTab() );
		m_navigationList.setAdapter( navigationAdapter );
		int groupPosition = getNavigationGroupPosition();
		m_navigationList.expandGroup( groupPosition, false );
	}

	/**
	 * Maps the running subclass to its group: PressActivity 0, NewspaperActivity 1, WebActivity 2,
	 * MyAccountActivity 3. Any other subclass throws during onCreate, because
	 * invalidateNavigationDrawer calls this.
	 */
	private int getNavigationGroupPosition()
	{
		if( this instanceof PressActivity )
			return 0;
		if( this instanceof NewspaperActivity )
			return 1;
		if( this instanceof WebActivity )
			return 2;
		if( this instanceof MyAccountActivity )
			return 3;
		throw new RuntimeException( "No navigation group defined for " + getClass ().getSimpleName() );
	}

	private void initBaseListeners()
	{
		// Drawer
		m_navigationList.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener()
		{
			// Returning true consumes the click, so the list never expands or collapses a group by
			// itself. A group item opens its tab, and a simple item is handled as a destination.
			@Override
			public boolean onGroupClick( ExpandableListView listView, View view, int groupPosition, long id )
			{
				NavigationItemView itemView = (NavigationItemView) view;
				NavigationItem item = itemView.getNavigationItem();
				if( item instanceof NavigationGroup )
					loadTab( ( (NavigationGroup) item).tab );
				else if( item instanceof SimpleNavigationItem )
					onNavigationDestination( ( (SimpleNavigationItem) item).dest );
				return true;
			}
		} );
		m_navigationList.setOnChildClickListener( new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick( ExpandableListView listView, View view,
										 int groupPosition, int childPosition, long id )
			{
				// Children are always cast to NavigationChild, so the adapter must only supply
				// that type for child rows.
				NavigationItemView itemView = (NavigationItemView) view;
				NavigationChild item = (NavigationChild) itemView.getNavigationItem();
				onNavigationDestination( item.dest );
				return true;
			}
		} );
		// The toolbar's left button checks in this order: the inner back listener, closing an open
		// drawer, opening it for a logged user, and otherwise a toast that asks for login.
		m_toolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				if( m_backButonListener != null )
					m_backButonListener.onBackButtonClick();
				else if( m_drawer.isDrawerOpen( GravityCompat.START ) )
					m_drawer.closeDrawer( GravityCompat.START );
				else if( m_user != null )
					m_drawer.openDrawer( GravityCompat.START );
				else
					ActivityUtils.showToast( BaseActivity.this, R.string.loginNeeded );
			}
		} );
		// A tap anywhere else on the toolbar returns to HomeActivity.
		m_toolbar.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				ActivityUtils.switchActivity( BaseActivity.this, HomeActivity.class );
			}
		} );
		m_drawerBanner.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Don't remove this listener. It keeps the navigation list from being closed.
			}
		} );
		// Opens LNE_WEBSITE_URL outside the app.
		m_lneLink.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				ActivityUtils.openExternalBrowser( BaseActivity.this, LNE_WEBSITE_URL );
			}
		} );
		m_menuBack.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				closeNavigationDrawer();
			}
		} );
		m_loginButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				onLoginNavClick();
			}
		} );

		// Login form
		m_loginForm.setLoginFormListener( new LoginFormListener()
		{
			@Override
			public void onUserRegisterClick( String firstName, String lastName, String email,
											 String password )
			{
				// The result comes back through onRegisterSuccess or onRegisterFailure, because
				// this activity is passed as the callback; both paths hide the overlay.
				showWaitingView( true, R.string.userRegistering );
				m_requestQueue.processUserRegister( firstName, lastName, email, password,
						BaseActivity.this );
			}
			@Override
			public void onUserLoginClick( String email, String password )
			{
				showWaitingView( true, R.string.userLoggingIn );
				// The result arrives in onLoginSuccess or onLoginFailure. The queue also records
				// the login status that startBaseFlow checks if the activity is recreated
				// meanwhile.
				m_requestQueue.processUserLogin( BaseActivity.this, email, password );
			}
		} );

		// Search
		m_searchLayout.setSearchLayoutListener( this );
		// This activity handles both the queries and the content events coming from the search
		// layout.
		m_searchLayout.setContentListener( this );
	}

	/**
	 * Without a real user the drawer's login entry shows the login panel. For a logged user it
	 * opens a dialog with the user's name, and the logout button is left out while a newspaper
	 * document is downloading, with a note added to the message instead.
	 */
	private void onLoginNavClick()
	{
		if( m_user == null || m_user.type == UserType.ANONYMOUS )
		{
			setBasePanel( BasePanel.LOGIN );
			closeNavigationDrawer();
		}
		else
		{
			String title = getString( R.string.logoutTitle );
			String message = getString( R.string.loggedAs, m_user.firstName, m_user.lastName );
			Pair<Integer, DialogInterface.OnClickListener> neutralButton;
			if( NewspaperActivity.isDownloadingDoc() )
			{
				message = message.concat( "\n" + getString( R.string.cannotLogoutWhileDownloading ));
				neutralButton = null;
			}
			else
			{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialogInterface, int i )
					{
						logout();
					}
				};
				neutralButton = new Pair<>( R.string.logout, listener );
			}
			// A null neutral button means the dialog offers no way to log out.
			ActivityUtils.showChoiceDialog( this, title, message, neutralButton, null, true, true );
		}
	}

	/**
	 * Removes the push notification tags, then clears static screen data, saved user data and the
	 * home navigation history before returning to HomeActivity.
	 */
	private void logout()
	{
		OneSignal.deleteTag( "news" );
		OneSignal.deleteTag( "elvavia_pvn1_2428" );
		clearDeprecatedUserData();
		LNEPreferences.clearUserSavedData();
		HomeActivity.clearNavigation();
		ActivityUtils.switchActivity( BaseActivity.this, HomeActivity.class );
	}

	/**
	 * Subclasses that override this must call super so that the shared panel and every activity's
	 * static data are reset.
	 */
	@CallSuper
	protected void clearDeprecatedUserData()
	{
		s_basePanel = null;
		ArticlesAndPlusActivity.clearArticlesAndPlusStaticData();
		NewspaperActivity.clearNewspaperStaticUserData();
		PressActivity.clearPressStaticData();
		PressListActivity.clearPressListStaticData();
		PressReviewActivity.clearPressReviewStaticData();
		WebActivity.clearWebStaticData();
		WebFavoritesActivity.clearWebFavoritesStaticData();
		WebSiteActivity.clearWebSiteStaticData();
	}

	/**
	 * The subclass gets the first chance to handle a destination, and the generic handling runs
	 * only if it declines. HomeActivity records the destination only when a navigation actually
	 * happened, so the contact mail, which returns false, is never recorded.
	 */
	private void onNavigationDestination( NavigationDestination destination )
	{
		boolean navigationPerformed = handleNavigationDestination( destination );
		if( !navigationPerformed )
			navigationPerformed = navigateToDestination( destination );
		if( navigationPerformed )
			HomeActivity.onNavigation( destination );
	}

	@SuppressWarnings( "ConstantConditions" )
	private void startBaseFlow()
	{
		// A login still running from an earlier instance shows the login panel with its overlay,
		// and this activity takes over as callback so the result reaches a live screen.
		if( m_requestQueue.getRegisteringStatus() == LoginProcessStatus.USER_LOGGING_IN )
		{
			setBasePanel( BasePanel.LOGIN );
			showWaitingView( true, R.string.userLoggingIn );
			m_requestQueue.setLoginCallback( this );
		}
		else if( m_user == null )
		{
			// With no stored user the login form is shown without the overlay, and startFlow is
			// not called until a login or registration succeeds.
			setBasePanel( BasePanel.LOGIN );
			showWaitingView( false );
		}
		else
			startFlow();
	}

	/**
	 * Stores the panel in the shared static field, then brings the matching flipper child forward.
	 */
	protected final void setBasePanel( BasePanel panel )
	{
		s_basePanel = panel;
		// showNext wraps past the last child, so the loop ends at any index. For example, going
		// from search (2) to login (0) takes one step: 2 wraps to 0. The flipper's children must
		// be in the order BaseFlipperChild numbers them, or the loop would never end.
		while( m_baseFlipper.getDisplayedChild() !=
				BaseFlipperChild.fromBasePanelEnum( s_basePanel ))
			m_baseFlipper.showNext();
		if( s_basePanel == BasePanel.SEARCH )
			m_toolbar.setVisibility( View.GONE );
		else
			m_toolbar.setVisibility( View.VISIBLE );
		// Reports the subclass's default page tag and bundle whichever panel was chosen;
		// notifyAZMEPage is the method that reports a tag for each panel.
		AZMETagger.onPageOpen( this, getDefaultAZMEPageTag(), getDefaultAZMEBundle() );
		invalidateOptionsMenu(); // Invalidate menu (hides the menu items if needed)
	}

	/**
	 * Reads the static field, so the value may have been set by another activity; it is null after
	 * a logout.
	 */
	protected final BasePanel getBasePanel()
	{
		return s_basePanel;
	}


	// AZME ---------------------------------------------------------------------------------------

	protected final void notifyAZMEPage()
	{
		// Sends the page tag and bundle that match the flipper child now shown.
		AZMETagger.onPageOpen( this, getBaseAZMEPageTag(), getBaseAZMEBundle() );
	}

	/**
	 * Login yields REGISTER or LOGIN depending on which form the login view shows; default defers
	 * to the subclass; search is named from the activity type. An activity type with no search, or
	 * an index outside 0 to 2, throws IllegalStateException.
	 */
	private String getBaseAZMEPageTag()
	{
		switch( m_baseFlipper.getDisplayedChild() )
		{
			case BaseFlipperChild.LOGIN:
				return m_loginForm.isOnRegisterPanel() ? "REGISTER" : "LOGIN";
			case BaseFlipperChild.DEFAULT:
				return getDefaultAZMEPageTag();
			case BaseFlipperChild.SEARCH:
				String pageTag;
				if( this instanceof PressActivity )
					pageTag = "PRESS_SEARCH";
				else if( this instanceof WebActivity )
					pageTag = "WEB_SEARCH";
				else if( this instanceof NewspaperActivity )
					pageTag = "NEWSPAPER_SEARCH";
				else
					throw new IllegalStateException( getLogTag() + " has no search !" );
				return pageTag;
		}
		throw new IllegalStateException( getLogTag() + " has no page !" );
	}

	/**
	 * The login page sends no bundle; the search page sends the current query under SEARCH_QUERY.
	 */
	protected Bundle getBaseAZMEBundle()
	{
		switch( m_baseFlipper.getDisplayedChild() )
		{
			case BaseFlipperChild.LOGIN:
				return null;
			case BaseFlipperChild.DEFAULT:
				return getDefaultAZMEBundle();
			case BaseFlipperChild.SEARCH:
				String query = m_searchLayout.getSearchQuery();
				Bundle bundle = new Bundle();
				bundle.putString( "SEARCH_QUERY", query );
				return bundle;
		}
		throw new IllegalStateException( getLogTag() + " has no page !" );
	}


	// SEARCH LAYOUT ------------------------------------------------------------------------------

	protected final void setSearchWebCategoriesList( List<LNEWebCategory> categories )
	{
		m_searchLayout.setWebCategoriesList( categories );
	}

	/**
	 * Overrides must call super so that the page is reported again with the new query in its
	 * bundle.
	 */
	@CallSuper
	@Override
	public void querySearch( String query )
	{
		notifyAZMEPage();
	}

	protected final void setSearchQuery( String query )
	{
		m_searchLayout.setSearchQuery( query );
	}

	/**
	 * date may be null; it is passed to the search layout unchanged, together with the total
	 * result count.
	 */
	protected final void populateSearchResults( List<LNEArticle> articles, @Nullable Point date,
												int resultsCount )
	{
		m_searchLayout.populateSearchResults( articles, date, resultsCount );
	}

	protected final void showSearchResult( LNEArticle article )
	{
		m_searchLayout.showSearchResult( article );
	}

	protected final void setSearchResultCommentsListener( SearchResultCommentsListener listener )
	{
		m_searchLayout.setSearchResultCommentsListener( listener );
	}


	// NAVIGATION ---------------------------------------------------------------------------------

	@SuppressWarnings( "ConstantConditions" )
	protected final void loadTab( Tab tab )
	{
		// Choosing the current tab does nothing. Another tab records its default start point in
		// HomeActivity and then switches to that tab's default activity.
		if( getTab() != tab )
		{
			HomeActivity.onNavigation( tab.getDefaultStartPoint() );
			ActivityUtils.switchActivity( this, tab.getDefaultActivityClass() );
		}
	}

	protected boolean navigateToDestination( NavigationDestination destination )
	{
		// A destination with an activity class opens that activity, carrying the destination, and
		// counts as a completed navigation.
		Class c = destination.getRelatedActivityClass();
		if( c != null )
		{
			ActivityUtils.switchActivity( this, c, destination );
			return true;
		}
		else
		{
			// The contact destination builds a mail with the app version in the subject and the
			// device maker, model, release and SDK level in the body. If the version cannot be
			// read, the unknown-version string is used.
			if( destination == NavigationDestination.Common_CONTACT )
			{
				String version;
				try {
					version = AppInfoUtils.getFullVersionName( this );
				} catch( PackageManager.NameNotFoundException e ) {
					e.printStackTrace();
					version = getString( R.string.unknownVersion );
				}
				String email = LNE_CONTACT_MAIL;
				String subject = getString( R.string.contactUsSubject, version );
				String message = getString( R.string.contactUsBody, Build.MANUFACTURER, Build.MODEL,
						Build.VERSION.RELEASE, Build.VERSION.SDK_INT );
				ActivityUtils.openExternalMailer( this, email, subject, message );
			}
			else ActivityUtils.showToast( this, "TODO" );
			// Destinations without an activity class, the contact mail included, report that no
			// navigation was performed.
			return false;
		}
	}

	/**
	 * Use it when back button listener can let you back to earlier states
	 * (ie. clicking on an item inside a list).
	 * @param listener - Listener that will be called by clicking on back button
	 */
	protected final void activateInnerBackHistory( OnBackButtonClickListener listener )
	{
		// While a listener is set, both the toolbar's left button and the system back key route to
		// it instead of the drawer or the default back handling.
		m_backButonListener = listener;
		// The action bar exists because initBaseViews installs the toolbar as the support action
		// bar during onCreate.
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
	}

	/**
	 * Use it when no back button listener can let you back to earlier states
	 * (ie. when displaying top level list).
	 */
	protected final void deactivateInnerBackHistory()
	{
		m_backButonListener = null;
		getSupportActionBar().setDisplayHomeAsUpEnabled( false );
		// syncState redraws the drawer toggle icon in place of the up arrow.
		m_toggle.syncState();
	}

	@Override
	public final void onBackPressed()
	{
		// The back key first closes an open drawer. It then leaves the search panel through the
		// search layout's own back handling, then calls the inner back listener, and only then
		// falls back to the default behaviour.
		if( m_drawer.isDrawerOpen( GravityCompat.START ) )
			m_drawer.closeDrawer( GravityCompat.START );
		else if( s_basePanel == BasePanel.SEARCH )
			m_searchLayout.onBackButtonClick();
		else if( m_backButonListener != null )
			m_backButonListener.onBackButtonClick();
		else
			super.onBackPressed();
	}

	/**
	 * Does nothing when the drawer is already closed.
	 */
	protected final void closeNavigationDrawer()
	{
		if( m_drawer.isDrawerOpen( GravityCompat.START ) )
			m_drawer.closeDrawer( GravityCompat.START );
	}


	// API ----------------------------------------------------------------------------------------

	protected final void processWebSiteCategories( WebSiteCategoriesCallback callback )
	{
		// This and the following request helpers read m_user's fields, so they need a stored user;
		// startFlow is only reached once m_user is set.
		m_requestQueue.processWebSiteCategories( m_user.userId, callback );
	}

	protected final void processCategoryArticles( LNEWebCategory category, Point date,
												  CategoryArticlesCallback callback )
	{
		m_requestQueue.processCategoryArticles( m_user.userId, category, date, callback );
	}

	protected final void processWebSiteArticlesSearch( String query, Point date,
													ArticlesSearchCallback callback )
	{
		m_requestQueue.processWebSiteArticlesSearch( m_user.userId, query, date, callback );
	}

	protected final void processPressCategories( PressCategoriesCallback callback )
	{
		m_requestQueue.processPressCategories( m_user.userId, callback );
	}

	protected final void processPressCategoriesUpdate( List<LNEPressCategory> categories,
													   PressCategoriesUpdateCallback callback )
	{
		m_requestQueue.processPressCategoriesUpdate( m_user.userId, categories, callback );
	}

	protected final void processPressArticles( Calendar date, PressEditionCallback callback )
	{
		m_requestQueue.processPressArticles( m_user.userId, date, callback );
	}

	protected final void processPressArticlesUpdate( List<LNEArticle> articles,
													 Calendar lastEditionDate,
													 PressSelectionCallback callback )
	{
		m_requestQueue.processPressArticlesUpdate( m_user.userId, lastEditionDate, articles,
				callback );
	}

	protected final void processArticleComments( LNEArticle article, Point date,
												 ArticleCommentsCallback callback )
	{
		m_requestQueue.processArticleComments( article, m_user.userId, date, callback );
	}

	protected final void processArticleRelated( LNEArticle article, LNEWebCategory category,
												ArticleRelatedCallback callback )
	{
		m_requestQueue.processArticleRelated( article, category, m_user.userId, callback );
	}

	protected final void processAddComment( LNEArticle article, String body,
											AddCommentCallback callback )
	{
		m_requestQueue.processAddComment( article, m_user, body, callback );
	}

	protected final void processPressArticlesSearch( String query, Point date,
												  ArticlesSearchCallback callback )
	{
		m_requestQueue.processPressArticlesSearch( m_user.userId, query, date, callback );
	}

	protected final void processPressLast50Selected( PressLast50SelectedCallback callback )
	{
		m_requestQueue.processPressLast50Selected( m_user.userId, callback );
	}

	protected final void processFavorites( FavoriteArticlesCallback callback )
	{
		m_requestQueue.processFavorites( m_user.userId, callback );
	}

	protected final void processChangeFavoriteState( LNEArticle article,
													 ChangeFavoriteStateCallback callback )
	{
		// The article's current flag picks the request: a favorite is removed, any other article
		// is added. Each case shows its own toast first.
		if( article.favorite )
		{
			ActivityUtils.showToast( this, R.string.removingFromFavorites );
			m_requestQueue.processRemoveFromFavorites( m_user.userId, article, callback );
		}
		else
		{
			ActivityUtils.showToast( this, R.string.addingToFavorites );
			m_requestQueue.processAddToFavorites( m_user.userId, article, callback );
		}
	}

	protected final void processUpdateUser( String firstName, String lastName, String email,
											String password, int civility, List<Integer> interests,
											List<Integer> subscriptions,
											UpdateUserCallback callback )
	{
		// The whole stored user is passed along with the new field values.
		m_requestQueue.processUpdateUser( m_user, firstName, lastName, email, password, civility,
				interests, subscriptions, callback );
	}

	protected final void processUserSync()
	{
		// Passing this activity as the callback means sync results arrive through onLoginSuccess
		// and onLoginFailure.
		m_requestQueue.processUserSync( m_user, this );
	}

	protected final void processNewspaperGetCatalog( NewspaperGetCatalogCallback callback,
													 String date )
	{
		// The only helper here that does not use the stored user.
		m_requestQueue.processNewspaperGetCatalog( callback, date );
	}


	// LOGIN --------------------------------------------------------------------------------------

	@Override
	public void onLoginFailure( boolean syncFailure, Throwable t )
	{
		// The lock is reapplied from the stored user, which this path leaves unchanged, and the
		// overlay is hidden after the toast.
		setDrawerLock();
		showLoginFailureToast( syncFailure, t );
		showWaitingView( false );
	}

	private void showLoginFailureToast( boolean syncFailure, Throwable t )
	{
		// A sync failure takes precedence over the exception type. Otherwise a WebServiceException
		// picks its message by code: -2 shows the bad server response text, 2 or 3 show the bad
		// login text, and any other code shows the generic failure. For example, code 3 shows
		// badLoginOrPassword.
		if( syncFailure )
			ActivityUtils.showToast( this, R.string.userSyncFailure );
		else if( t instanceof WebServiceException )
		{
			WebServiceException e = (WebServiceException) t;
			switch( e.code )
			{
				case -2:
					ActivityUtils.showToast( this, R.string.badServerResponse );
					break;
				case 2:
				case 3:
					ActivityUtils.showToast( this, R.string.badLoginOrPassword );
					break;
				default:
					ActivityUtils.showToast( this, R.string.userLoginFailure );
					break;
			}
		}
		else
			ActivityUtils.showToast( this, R.string.userLoginFailure );
	}

	@Override
	public void onLoginSuccess( boolean dataExpired, LNEUser user, List<LNEArticle> pressLast50,
								List<LNEArticle> favoriteArticles,
								List<LNEArticle> favoriteNewspaperArticles )
	{
		// Only a subscribed user is accepted and passed to onNewUser; any other user type gets the
		// expired-account dialog.
		if( user.type == UserType.SUBSCRIBED_USER )
		{
			setDrawerLock();
			if( user.type == UserType.ANONYMOUS )
				ActivityUtils.showToast( this, R.string.anonymouslyLoggedIn );
			else ActivityUtils.showToast( this, R.string.userLoggedIn );
			onNewUser( user, pressLast50, favoriteArticles, favoriteNewspaperArticles );
		}
		else
		{
			setDrawerLock();
			Dialog dialog = ActivityUtils.showDialog( this, R.string.userSyncFailure,
					R.string.userExpired );
			showWaitingView( false );
			// When the data has expired, dismissing the dialog logs out; otherwise the dialog
			// simply closes and the login panel stays.
			if( dataExpired )
			{
				dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss( DialogInterface dialog )
					{
						logout();
					}
				} );
			}
		}
	}


	// REGISTER -----------------------------------------------------------------------------------

	@Override
	public void onRegisterFailure( Throwable t )
	{
		// Error code 1 shows the user-already-exists message; every other error shows the generic
		// registration failure. The overlay is hidden either way.
		if( WebServiceException.getLNEErrCode( t ) == 1 )
			ActivityUtils.showToast( this, R.string.userAlreadyExists );
		else ActivityUtils.showToast( this, R.string.userRegisterFailure );
		showWaitingView( false );
	}

	@Override
	public void onRegisterSuccess( LNEUser user )
	{
		// A registered user that is not subscribed is handled as a failure, so the overlay is
		// still hidden.
		if( user.type != UserType.SUBSCRIBED_USER )
			onRegisterFailure( new Exception( "Bad user state" ));
		else
		{
			ActivityUtils.showToast( this, R.string.userRegistered );
			// Registration brings no article lists, so nulls are passed and onNewUser saves no
			// last-50 selection or favorites.
			onNewUser( user, null, null, null );
		}
	}


	// GENERIC VIEW UTILS -------------------------------------------------------------------------

	protected final String getLogTag()
	{
		// Uses the runtime subclass's simple name, so a PressActivity logs as "PressActivity".
		return getClass().getSimpleName();
	}

	protected final void showWaitingView( boolean show, int messageId )
	{
		// The text is set even when hiding, so the next show without a message id uses the default
		// load message set by the overload below.
		m_waitingView.setText( messageId );
		if( show )
			m_waitingView.setVisibility( View.VISIBLE );
		else
			m_waitingView.setVisibility( View.GONE );
	}

	protected final void showWaitingView( boolean show )
	{
		showWaitingView( show, R.string.defaultLoadMsg );
	}

	/**
	 * Returns the field as it is, so callers get null when nobody is logged in.
	 */
	protected final LNEUser getUser_2()
	{
		return m_user;
	}

	protected final void setUser( LNEUser user )
	{
		// Keeps the object that saveUser returns, not the argument, and tags push notifications
		// from that stored user.
		m_user = LNEPreferences.saveUser( user );
		LNEApplication.setOneSignalTags( m_user );
	}

	private void onNewUser( LNEUser u, List<LNEArticle> pressLast50, List<LNEArticle> favorites,
							List<LNEArticle> favoritePress )
	{
		// Clears the previous user's saved data before the new user and lists are written.
		LNEPreferences.clearUserSavedData();
		setUser( u );
		// A ParseException while saving the last-50 selection is only printed, and the login
		// carries on.
		if( pressLast50 != null )
			try {
				LNEPreferences.savePressLast50Selected( pressLast50 );
			} catch( ParseException e ) {
				e.printStackTrace();
			}
		// Favorites are saved only when both lists are present, as they are after a login, and
		// never after a registration.
		if( favorites != null && favoritePress != null )
			LNEPreferences.saveFavorites( favorites, favoritePress );
		// Redraws the drawer with the new name, unlocks it and clears the other activities' static
		// data. The screen is then rebuilt with the original launch destination.
		invalidateNavigationDrawer();
		setDrawerLock();
		clearDeprecatedUserData();
		// initData runs again with the original launch destination before startFlow, because the
		// subclass's static data was just cleared.
		initData( m_dest );
		startFlow();
	}

	protected final void notifySearchLayoutDataSetChanged()
	{
		m_searchLayout.notifyDataSetChanged();
	}

	protected final void launchReader( LNEDocument doc )
	{
		// The page is opened before the flag is set, so the following onPause leaves this reader
		// page open.
		AZMETagger.onPageOpen( this, "READ_DOC", doc.toAZMEBundle() );
		m_triggeredAZMEDocReadStart = true;

		try
		{
			// Reads the document's file path; the reader parameters below are filled in before
			// launching.
			String sDoc = doc.getDocFile().getPath();

			Reader2016Factory.ReaderParams readerParams = new Reader2016Factory.ReaderParams();
			readerParams.title = doc.getPubTitle() + " " + doc.getDocTitle();
			readerParams.enabledSearch = AppConfig.getIMMSearchEnabled();
			readerParams.providerAuthority = getPackageName() + ".fileprovider"; // the manifest's FileProvider
			// The reader starts in a new task, clears activities above it and opens without an
			// animation.
			readerParams.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION;

			File docFile;
			// The file object comes from the document, with the path string as an alternative
			// source; with neither, the reader receives a null Uri.
			if( doc != null )
				docFile = doc.getDocFile();
			else if( sDoc != null && !sDoc.isEmpty() )
				docFile = new File( sDoc );
			else
				docFile = null;

			// The file is passed as a file scheme Uri, alongside the file provider authority set
			// in the parameters.
			Uri docUri = docFile != null ? Uri.fromFile( docFile ) : null;
			Reader2016Factory.launchReader( this, docUri, readerParams );

			// Asks the VM for a garbage collection after the launch; the VM may ignore the
			// request.
			System.gc();
		}
		catch (Exception e)
		{
			// Any failure while launching is only logged to Crashlytics, so the user stays on the
			// current screen.
			Crashlytics.logException( e );
		}
	}


	// ABSTRACT UTILS -----------------------------------------------------------------------------

	protected abstract int getContentLayoutId();

	/**
	 * Called in onCreate before any view exists, and again from onNewUser after a login;
	 * destination may be null.
	 */
	protected abstract void initData(NavigationDestination destination);

	/**
	 * Called after the base views and the content layout are in place.
	 */
	protected abstract void initViews();

	/**
	 * Called after the base listeners are attached.
	 */
	protected abstract void initListeners();

	/**
	 * Called from onDestroy only when the activity is finishing.
	 */
	protected abstract void onFinish();

	/**
	 * Called only when a user is stored: from startBaseFlow, or from onNewUser after a successful
	 * login or registration.
	 */
	protected abstract void startFlow();

	/**
	 * Returns true when the subclass handled the destination itself; false lets
	 * navigateToDestination try.
	 */
	protected abstract boolean handleNavigationDestination(NavigationDestination destination );

	/**
	 * Used to build the navigation adapter, and by loadTab to skip switching to the tab already
	 * shown.
	 */
	protected abstract Tab getTab();

	/**
	 * Triggered by the toolbar's refresh menu item.
	 */
	protected abstract void refresh();

	/**
	 * Page tag reported while the default panel is shown, and by setBasePanel for every panel.
	 */
	protected abstract String getDefaultAZMEPageTag();

	/**
	 * May return null; it is passed straight to AZMETagger.
	 */
	protected abstract Bundle getDefaultAZMEBundle();

	/**
	 * String resource id shown as the search panel's title.
	 */
	protected abstract int getSearchTitle();


	// SUBCLASSES ---------------------------------------------------------------------------------

	private static class BaseFlipperChild
	{
		/**
		 * Child indexes of the base flipper; setBasePanel relies on the layout holding the panels
		 * in this order.
		 */
		private static final int LOGIN      = 0;
		private static final int DEFAULT    = 1;
		private static final int SEARCH     = 2;

		/**
		 * A null panel makes the enum switch throw NullPointerException before any case is
		 * reached.
		 */
		private static int fromBasePanelEnum( BasePanel panel )
		{
			switch( panel )
			{
				case LOGIN: return LOGIN;
				case DEFAULT: return DEFAULT;
				case SEARCH: return SEARCH;
				default:
					throw new IllegalStateException( "Unknown " +
							s_basePanel.getClass().getSimpleName() + " : " + s_basePanel );
			}
		}
	}
}
