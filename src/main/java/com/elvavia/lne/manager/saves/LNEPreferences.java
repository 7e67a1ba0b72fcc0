package com.elvavia.lne.manager.saves;

import android.app.Application;
import android.graphics.Point;
import android.util.Pair;

import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.manager.saves.datasets.GlobalDataSet;
import com.elvavia.lne.manager.saves.datasets.NewspaperDataSet;
import com.elvavia.lne.manager.saves.datasets.PressDataSet;
import com.elvavia.lne.manager.saves.datasets.WebSiteDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Static front over four data sets plus a cached user. initManager must run before any other
 * method here, because every method dereferences those static sets.
 */
public class LNEPreferences
{
	private static final String LNE_GLOBAL_PREFERENCES = "LNE_GLOBAL_PREFERENCES";
	private static final String LNE_PRESS_PREFERENCES = "LNE_PRESS_PREFERENCES";
	private static final String LNE_WEBSITE_PREFERENCES = "LNE_WEBSITE_PREFERENCES";
	private static final String LNE_NEWSPAPER_PREFERENCES = "LNE_NEWSPAPER_PREFERENCES";
	
	private static GlobalDataSet s_globalDataSet;
	private static PressDataSet s_pressDataSet;
	private static WebSiteDataSet s_webSiteDataSet;
	private static NewspaperDataSet s_newspaperDataSet;
	
	/**
	 * Cached user shared by loadUser and saveUser; only clearUserSavedData resets it.
	 */
	private static LNEUser s_userInstance;
	
	
	
	public static final SimpleDateFormat STORE_DATE_FORMAT = new SimpleDateFormat( "dd/MM/yyyy" );
	
	
	/**
	 * Init the preferences manager with 4 dataSets : the global one, the press one, the website one and the newspaper one.
	 * @param app
	 */
	public static void initManager( Application app )
	{
		// Each set is created only once. Later calls keep the existing instances and ignore the
		// app they are passed.
		if( s_globalDataSet == null )
			s_globalDataSet = new GlobalDataSet( app, LNE_GLOBAL_PREFERENCES );
		
		if( s_pressDataSet == null )
			s_pressDataSet = new PressDataSet( app, LNE_PRESS_PREFERENCES );
		
		if( s_webSiteDataSet == null )
			s_webSiteDataSet = new WebSiteDataSet( app, LNE_WEBSITE_PREFERENCES );
		
		if( s_newspaperDataSet == null )
			s_newspaperDataSet = new NewspaperDataSet( app, LNE_NEWSPAPER_PREFERENCES );
	}
	
	public static void clearUserSavedData()
	{
		// Dropping the cached user makes the next loadUser read from storage again, rather than
		// returning the old user.
		s_userInstance = null;
		
		s_globalDataSet.clearUserRelatedData();
		s_pressDataSet.clearUserRelatedData();
		s_newspaperDataSet.clearUserRelatedData();
		s_webSiteDataSet.clearUserRelatedData();
	}
	
	
// =========================================================================
// Global data management
// =========================================================================
	
	/**
	 * Decide if the app just launched for the first time.
	 */
	public static boolean hasAlreadyBeenLaunched()
	{
		return s_globalDataSet.hasAlreadyBeenLaunched();
	}
	
	public static void firstLaunchFinished()
	{
		s_globalDataSet.firstLaunchFinished();
	}
	
	
	public static LNEUser loadUser()
	{
		// Storage is read only while the cache is null. If storage yields null, every later call
		// reads it again.
		if( s_userInstance == null ) s_userInstance = s_globalDataSet.loadUser();
		return s_userInstance;
	}
	
	/**
	 * Save an user in shared preferences.
	 * The previous saved user will be hardly erased and replaced.
	 * @param user		A LNEUser to save
	 * @return			The instance of the user saved
	 */
	public static LNEUser saveUser( LNEUser user )
	{
		// The cache is set before the write, so loadUser returns this same instance from now on.
		s_userInstance = user;
		s_globalDataSet.saveUser( user );
		return s_userInstance;
	}
	
	public static float loadArticleFontResizeCoef()
	{
		return s_globalDataSet.loadArticleFontResizeCoef();
	}
		
	public static void saveArticleFontResizeCoef( float coef )
	{
		s_globalDataSet.saveArticleFontResizeCoef( coef );
	}
	
	/**
	 * Load the purchases according to this user from the saved data.
	 * @return	The list of articles bought (first) and the id's set of pushed articles not seen yet (second).
	 */
	public static Pair<List<LNEArticle>, Set<String>> loadPurchases()
	{
		return s_globalDataSet.loadPurchases();
	}
	
	/**
	 * Save the purchases according to this user from the saved data.
	 * @param data				The list of articles bought
	 * @param unseenPushes		The id's set of unseen pushed articles.
	 */
	public static void savePurchases( List<LNEArticle> data, Set<String> unseenPushes )
	{
		s_globalDataSet.savePurchases( data, unseenPushes );
	}
	
	
/*	--------------------
 * 	| PrEsS PReViEwS!! |
 *	|------------------*/
	
	public static void savePressCategoriesInterests( List<LNEPressCategory> data )
	{
		s_pressDataSet.saveCategories( data );
	}
	
	/**
	 * Loads the categories/interests saved data.
	 * @throws JSONException
	 */
	public static List<LNEPressCategory> loadPressCategoriesInterests() throws JSONException
	{
		return s_pressDataSet.loadCategories();
	}
	
	public static void savePressEditionSelection( List<LNEArticle> data, Calendar pressReviewCalendar ) throws ParseException
	{
		s_pressDataSet.saveEditionSelection( data, pressReviewCalendar );
	}
	
	/**
	 * Loads the articles saved corresponding to a specific edition of press review.
	 * @param pressReviewCalendar
	 */
	public static List<LNEArticle> loadPressEditionSelections( Calendar pressReviewCalendar )
	{
		return s_pressDataSet.loadEditionSelections( pressReviewCalendar );
	}
	
	public static boolean areArticlesSelectedForEdition( Calendar pressReviewCalendar )
	{
		return s_pressDataSet.areArticlesSelectedForEdition( pressReviewCalendar );
	}
	
	/**
	 * Saves the last 50 selected press review articles.
	 * @param data	A press review articles list !
	 * @throws ParseException
	 */
	public static void savePressLast50Selected( List<LNEArticle> data ) throws ParseException
	{
		s_pressDataSet.saveLast50Selected( data );
	}
	
	/**
	 * Loads the last 50 selected press review articles.
	 */
	public static List<LNEArticle> loadPressLast50Selected()
	{
		return s_pressDataSet.loadLast50Selected();
	}
	
	/**
	 * Get the saved press review favorites.
	 */
	public static List<LNEArticle> loadPressFavorites()
	{
		return s_pressDataSet.loadFavorites();
	}
	
	/**
	 * Updates a press review articles list in order to add it the favoritism according to the data saved.
	 * @param articles
	 */
	public static void applyPressFavoritism( List<LNEArticle> articles )
	{
		s_pressDataSet.applyFavoritism( articles );
	}
	
	public static void saveFavorites( List<LNEArticle> pressReviewFavorites, List<LNEArticle> websiteFavorites )
	{
		// Both lists are written, and each set receives only its own list.
		s_pressDataSet.saveFavorites( pressReviewFavorites );
		s_webSiteDataSet.saveFavorites( websiteFavorites );
	}
	
	public static void addToFavorites( LNEArticle fav )
	{
		// Press review articles go to the press set; any other type, including 1, goes to the
		// website set.
		if( fav.isFromPressReview() )
			s_pressDataSet.addToFavorites( fav );
		else
			s_webSiteDataSet.addToFavorites( fav );
	}
	
	public static void removeFromFavorites( LNEArticle fav )
	{
		// Uses the same routing as addToFavorites, so a removal reaches the set the article was
		// added to.
		if( fav.isFromPressReview() )
			s_pressDataSet.removeFromFavorites( fav );
		else
			s_webSiteDataSet.removeFromFavorites( fav );
	}

	
/*	-----------------
 * 	| WeBSiTeS!! ^^ |
 *	|----------------*/
	
	/**
	 * Save the WebSite categories getted through the webservice in the saves in order to use them off-line.
	 * The previous categories data is erased and replaced by the new one.
	 * @param categories The deleted categories of this list will define the deleted categories data.
	 */
	public static void saveWebCategories( List<LNEWebCategory> categories )
	{
		s_webSiteDataSet.saveCategories( categories );
	}
	
	/**
	 * Loads the categories saved data.
	 */
	public static List<LNEWebCategory> loadWebCategories()
	{
		return s_webSiteDataSet.loadCategories();
	}
	
	/**
	 * Save a WebSite articles data.
	 * A WebSite articles data is defined with a category and an int interval.
	 * The previous WebSite articles data for this precise interval is hardly erased and replaced.
	 * @param category		A getted LNECategory corresponding to this articles data
	 * @param articles		A WebSite categories list to save
	 * @param interval		The int interval from which this articles data is.
	 * 						x = supplied interval;  X = total categories articles in webservice
	 * 							x.y(past) -> interval: (y-x, y]
	 * 						If 0:
	 *						 	x.0 -> interval: [X-x, X]
	 */
	public static void saveWebCategoryArticles( LNEWebCategory category, List<LNEArticle> articles, Point interval )
	{
		// Point.x is the article count and Point.y the upper bound. For example, x=20 and y=50
		// covers the range (30, 50], which is ids 31 to 50. With y=0 and a total X of 100, it
		// covers [80, 100].
		s_webSiteDataSet.saveCategoryArticles( category, articles, interval );
	}
	
	/**
	 * Loads a WebSite articles data for a specific category and a specific int interval.
	 * If there is no data corresponding to this category and this interval, the method will return null.
	 * 
	 * To define this interval, employ, as Y, the highest possible article relative identifier of the category ;
	 * i.e, if a category has 32 articles, the highest possible WebSite identifier will be "32"; but the previous number can reach 67 if two newer articles was published before news 32, so, in this case, the highest possible WebSite relative identifier will be "67".
	 * Knowing this last known identifier, the client call this method defining, as the Y member of the interval, the one previously seen; then, this method returns the asked intervals, from (by example) 50 to the maximum one available.
	 * It also can do the inverse : the client can improve this maximum one artificially (if he knows about any new news uploaded to a category) in order to the intervals of articles to load be defined comparing to the supposed highest possible relative identifier.
	 * 
	 * 
	 * @param category			A getted LNECategory in order to match the corresponding saved LNECategory.
	 * 							If the categories have not the same id, the method will return null.
	 * @param interval			The int interval from which this articles data is.
	 * 							x = supplied interval;  X = total categories articles in webservice
	 * 							x.y(past) -> interval: (y-x, y]
	 * 							If 0:
	 *						 		x.0 -> interval: [X-x, X]
	 * @return LNEArticles list.
	 */
	public static List<LNEArticle> loadWebCategoryArticles( LNEWebCategory category, Point interval )
	{
		// Uses the same Point encoding as saveWebCategoryArticles, so a load only finds data saved
		// with the same x and y.
		return s_webSiteDataSet.loadCategoryArticles( category, interval );
	}
	
	/**
	 * Updates a WebSite articles list in order to add the favoritism considering the data saved.
	 * @param articles <- updated by the method...
	 */
	public static void applyWebFavoritism( List<LNEArticle> articles )
	{
		s_webSiteDataSet.applyFavoritism( articles );
	}
	
	/**
	 * Get the saved WebSites favorites.
	 */
	public static List<LNEArticle> loadWebFavorites()
	{
		return s_webSiteDataSet.loadFavorites();
	}
	
	
/*	-------------------
 * 	| N3WSPaPeRw 8DD* |
 * 	|-----------------*/
	
	public static void saveDocument( LNEDocument document )
	{
		s_newspaperDataSet.saveDocument( document );
	}
	
	/**
	 * Loads all the stored documents
	 */
	public static List<LNEDocument> loadDocuments()
	{
		return s_newspaperDataSet.loadDocuments();
	}
	
	/**
	 * Removes a document from the saves.
	 * If the document is not present in saves, nothing happens...
	 * 
	 * Warning: this does not delete the file set in the document member "outputFile".
	 * @param document
	 */
	public static void removeDocument( LNEDocument document )
	{
		s_newspaperDataSet.removeDocument( document );
	}
	// ====================================================================================
	
	
	public static List<LNEArticle> loadAllFavorites(){
		// Merges the press and website favorites into one list, sorted newest first by
		// LNEArticle.compareTo.
		List<LNEArticle> ret = new ArrayList<LNEArticle>();
		
		List<LNEArticle> tmp = loadPressFavorites();
		// A null list from either set is skipped, not treated as an error.
		if( tmp != null )
			ret.addAll( tmp );
		tmp = loadWebFavorites();
		if( tmp != null )
			ret.addAll( tmp );
		
		// Returns null instead of an empty list when neither set holds favorites, so callers must
		// check for null.
		if( ret.size() == 0 )
			ret = null;
		else
			Collections.sort( ret );
		return ret;
	}
	
}
