/*
 * Holds the app's settings in static fields, starting from compiled defaults and overridden from
 * the app's Android resources, looked up by name, when an AppConfig is built with a Context. The
 * constructor stores the Context and then runs init, which reads each setting through the resource
 * helpers. It then tries to load some settings by reflection from a generated class, and reads
 * those same settings from resources only if that attempt fails. All state is static, so the
 * getters return defaults until the first construction, and each later construction re-reads
 * everything over the values left by the earlier run.
 */
package com.elvavia.adeliveryappconfig;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Every field and getter is static, so all instances share one configuration; creating an instance
 * matters only for its side effect of loading settings.
 */
public class AppConfig {
	
	// ---------------------------
	// AppConfig ID's
	// ---------------------------
	/**
	 * Id for an unexpected error message.
	 */
	public static final int ID_MSG_UNEXPECTED_ERROR       = 0;
	
	/**
	 * Id for turn off the hardware acceleration.
	 */
	public static final int ID_MSG_HARDWARE_ACCELERATED   = 1;
	
	/**
	 * Id for keep reading even when not connected.
	 */
	public static final int ID_MSG_KEEP_READING           = 2;
	
	/**
	 * Id for media error message title.
	 */
	public static final int ID_TITLE_MEDIA_ERROR          = 3;
	
	/**
	 * Id for check connection message.
	 */
	public static final int ID_MSG_CHECK_CONNECTION       = 4;
	
	/**
	 * Id for expired document message.
	 */
	public static final int ID_MSG_EXPIRED_DOC            = 5;
	
	// ---------------------------
	// Static Attributes
	// ---------------------------
	/**
	 * Database name.
	 */
	private static final String DATABASE_NAME             = "database";
	
	/**
	 * Debug level.
	 */
	private static final int DEBUG                        = 0;
	
	/**
	 *  Url suffix for the gateway.
	 */
	private static final String SUFIX_SERVER              = "/services/mobdrm/gateway.php";
	
	/**
	 * Search feature is activated.
	 */
	private static boolean imSearch                        = false;
					
	
	// -------------------
	// IMM Attributes		
	// -------------------
	
	/**
	 * DRM special key, defaults to a marker value.
	 */
 	private static String DRM_KEY_TO_BE_COMPUTED = "TO_BE_COMPUTED";
 	
	/**
	 * Documents (issues) downloaded are common.	
	 */
	private static boolean immApplicationDownloadedDocumentsAreCommon;
	
	/**
	 * Database version (compile by default).
	 */
	private static int immDatabaseVersion            = 21;
	
	/**
	 *  Id of the application.
	 */
	private static String immApplicationID;
	
	/**
	 * Url host where is running the server side of the app.
	 */
	private static String immApplicationDNSServerURLHost;	
	
	
	/**
	 * Float or string of version code of the application, default is 1.0
	 */
	private static String imAppversion                   = "1.0";
	
	/**
	 * Float or string of version code of the reader, default is 1.0
	 */
	private static String imReaderversion                = "1.0";
	
	/**
	 * Bonus catalog loading is enable.
	 */
	private static boolean immBonusEnabled               = false;
	
	/**
	 * Content import above IMM is enabled.
	 */
	private static boolean immImportsEnabled             = false;
	

	// -------------------
	// IMM Attributes end
	// -------------------
	
	// --------------------------------
	// Debug/ specific attributes
	// -------------------------------
	
	/**
	 * The application has the document managing 'download queue' feature.
	 */
	private static boolean imDownloadQueue               = true;
	
	/**
	 * TimeOut for read operations.
	 */
	private static int imRequestReadTimeOut              = 60000;
	
	/**
	 * Timeout for synchronization read operations.
	 */
	private static int imRequestSynchroReadTimeOut       = 120000;
	
	/**
	 * Timeout for login read operations.
	 */
	private static int imRequestLoginReadTimeOut         = 20000;
	
	/**
	 * Timeout for connect operations.
	 */
	private static int imRequestConnectionTimeOut        = 20000;
	
	/**
	 * Timeout for connect operations with documents boxes.
	 */
	private static int imRequestBoxConnectionTimeOut     = 20000;
	
	/**
	 * Timeout for downloader operations.
	 */
	private static int imRequestDownloaderTimeOut        = 60000;
	
	/**
	 * Is activate purchase in the application.
	 */
	private static boolean imBilling                     = false;
	
	/**
	 * Web links have to be loaded in an external browser
	 */
	private static boolean imWebLinksExternal            = false;
	
	/**
	 * Is enable the title in the reader menu.
	 */
	private static boolean imReaderTitleIsVisible        = true;

	/**
	 * Maximum of documents downloaded at the same time.
	 */
	private static int imApplicationMaxSimultaneousDownload = 3;

	/**
	 * Request type for catalog sync.
	 */
	private static String immCatalogRequestType = "IMCatalogRequestTypeDocumentByPublication";
	
	// -------------------
	// Protected elements
	// -------------------
	private static Boolean IMPreparePurchases                   = false ;
	/**
	 * Unlike imBilling, both purchase flags are assigned only by getProtectedConfig; if the
	 * generated class cannot be loaded they keep their false default.
	 */
	private static Boolean IMSynchronizePurchases               = false ;
	
	/**
	 * Shared by every resource lookup; while it is null each helper returns the default it was
	 * given.
	 */
	private static Context mContext;
	
	// --------------
	// Constructor
	// --------------
	
	private static synchronized void setContext(Context context)
	{
		// Synchronized on the class, like init and getProtectedConfig, so the context swap does
		// not interleave with a running load.
		mContext = context;
	}
	
	public AppConfig (Context context) throws Exception {	    	
    	// Must come before init, since every lookup in init returns its default while mContext is
    	// still null.
    	setContext(context);
	    init();    
	        
	       
	}
	    
    /**
     * Each lookup passes the field's current value as its default, so a missing resource keeps the
     * compiled default, or the value from an earlier run.
     */
    private static synchronized void init()
    {
		// Both values are rebuilt below from null rather than from an earlier run; otherwise, with
		// no URL resource, the old URL would be reused and get the suffix appended a second time.
		immApplicationDNSServerURLHost = null;
		immApplicationID = null;
		
		immApplicationDownloadedDocumentsAreCommon = getBoolean("immapplicationdownloadeddocumentsarecommon", immApplicationDownloadedDocumentsAreCommon);
	
		// The database version can only be raised by resources, never lowered; see
		// getIntForDataBase.
		immDatabaseVersion = getIntForDataBase("immdatabaseversion", immDatabaseVersion);
		
		imApplicationMaxSimultaneousDownload = getInt("imapplicationmaxsimultaneousdownload", imApplicationMaxSimultaneousDownload);
		
		imReaderTitleIsVisible = getBoolean("imreadertitleisvisible", imReaderTitleIsVisible);
		
		imAppversion = getString("imappversion", imAppversion);
 	
			
		imReaderversion = getString("imreaderversion", imReaderversion);
		
		
		imDownloadQueue = getBoolean("imdownloadqueue", imDownloadQueue);

		
		
		imRequestReadTimeOut = getInt("imrequestreadtimeout", imRequestReadTimeOut);

			
		imRequestSynchroReadTimeOut = getInt("imrequestsynchroreadtimeout", imRequestSynchroReadTimeOut);
		
		// The resource name is looked up exactly as written here, including its capital O.
		imRequestLoginReadTimeOut = getInt("imrequestloginreadtimeOut", imRequestLoginReadTimeOut);
		
		
		imRequestConnectionTimeOut = getInt("imrequestconnectiontimeout", imRequestConnectionTimeOut);
		
		
		imRequestBoxConnectionTimeOut = getInt("imrequestboxconnectiontimeout", imRequestBoxConnectionTimeOut);


		imRequestDownloaderTimeOut = getInt("imrequestdownloadertimeout", imRequestDownloaderTimeOut);

		
		immCatalogRequestType = getString("immcatalogrequesttype", immCatalogRequestType);

		
		// A false result means reflection failed at some step, so this block reloads those
		// settings from resources. The purchase flags and the DRM key have no resource fallback,
		// so they keep whatever getProtectedConfig assigned before failing, or their defaults.
		if (!getProtectedConfig())
		{

			
			
			imSearch = getBoolean("imsearch", imSearch);
				
			immImportsEnabled = getBoolean("immimportsenabled", immImportsEnabled);
			
			
			immApplicationID = getString("immapplicationid", immApplicationID);
			
			
			
			
			immBonusEnabled = getBoolean("immbonusenabled", immBonusEnabled);
		

			// The resource value is the bare host and the fixed gateway path is appended, so a
			// host value H becomes H/services/mobdrm/gateway.php.
			immApplicationDNSServerURLHost = getString("immapplicationdnsserverurlhost", immApplicationDNSServerURLHost) + SUFIX_SERVER;
					

			imBilling = getBoolean("imbilling", imBilling);
			
			imWebLinksExternal = getBoolean("imweblinksexternal", imWebLinksExternal);

			
	    }    
    
    }
    
    
    /**
     * getIdentifier returns 0 when the package has no bool resource with that name, so the id > 0
     * test picks between the resource and the default.
     */
    private static boolean getBoolean(String varName, boolean defaultValue)
    {
		if(mContext != null) {
			int id       = mContext.getResources().getIdentifier(varName, "bool", mContext.getPackageName());
			if (id > 0)
				return mContext.getResources().getBoolean(id);
			else
				return defaultValue;
		}
		else
			return defaultValue;
    }
    
    

    
    /**
     * Same lookup as getBoolean but for string resources; a missing name yields the default, which
     * may be null.
     */
    private static String getString(String varName, String defaultValue)
    {
		if(mContext != null)
		{
			int id       = mContext.getResources().getIdentifier(varName, "string", mContext.getPackageName());
			if (id > 0)
				return mContext.getResources().getString(id);
			else
				return defaultValue;
		}
		else
			return defaultValue;
		
   
    }
    
    /**
     * Same lookup for integer resources, returning the resource value as it is, with no range
     * check.
     */
    private static int getInt(String varName, int defaultValue)
    {
		if(mContext != null) {
			int id       = mContext.getResources().getIdentifier(varName, "integer", mContext.getPackageName());
			if (id > 0)
				return mContext.getResources().getInteger(id);
			else
				return defaultValue;
		}
		else
			return defaultValue;
    
    }
    
    /**
     * Returns the larger of the resource value and the default. With default 21, a resource value
     * of 19 gives 21, 21 gives 21, and 23 gives 23.
     */
    private static int getIntForDataBase(String varName, int defaultValue)
    {
		if(mContext != null) {
			int id       = mContext.getResources().getIdentifier(varName, "integer", mContext.getPackageName());
			if (id > 0)
			{
				int ret = mContext.getResources().getInteger(id);
				return (ret <= defaultValue ) ? defaultValue : ret;
			}
			else
				return defaultValue;
		}
		else
			return defaultValue;
    
    }
    
    
    // -------------
    // Getters
    // -------------
    
	public static int getDatabaseVersion()
    {
    	return immDatabaseVersion;
    }
    
	
	/**
	 * The full gateway URL with SUFIX_SERVER already appended; it is null until init has run.
	 */
	public static String getURL_AUTH()
	{
		return immApplicationDNSServerURLHost;
	}
	
	public static String getIMMAPPID()
	{
		return immApplicationID;
	}

	public static String getDATABASE_NAME()
	{
		return DATABASE_NAME;
	}
	
	
	/**
	 * Always 0; nothing in this class changes DEBUG.
	 */
	@Deprecated
	public static int getDEBUG()
	{
		return DEBUG;
	}
	
	public static String getIMAppversion()
	{
		return imAppversion ;
	}

	
	public static String getIMReaderversion()
	{
		return imReaderversion ;
	}
	
	
	public static boolean getHasDownloadQueue()
	{
		return imDownloadQueue ;
	}

	
	public static boolean getIMBilling()
	{
		return imBilling ;
	}
	
	
	/**
	 * Unboxes the Boolean field, which only getProtectedConfig assigns.
	 */
	public static boolean getIMPreparePurchases()
	{
		return IMPreparePurchases ;
	}

	
    public static boolean getIMSynchronizePurchases()
	{
		return IMSynchronizePurchases ;
	}

	
    /**
     * Read from resources only; getProtectedConfig does not set this flag.
     */
    public static boolean getDocumentsAreCommon()
	{
		return immApplicationDownloadedDocumentsAreCommon ;
	}
	
	
    
	public static boolean isBonusEnabledInTheReader()
	{
		return immBonusEnabled;
	}
	
	
	public static boolean getReaderTitleVisibility()
	{
		return imReaderTitleIsVisible;
	}
	

	
	public static boolean getWebLinksDisplayExternal()
	{
		return imWebLinksExternal;
	}
	
	
	public static boolean getIMMSearchEnabled() {
		return imSearch;
	}
	
	
	public static int getMaxSimultaneousDownload()
	{
		return imApplicationMaxSimultaneousDownload;
	}
	
	
	public static String getIMMCatalogRequestType()
	{
    	return immCatalogRequestType;
    }
	
    // ---------------
    // Special getters
    // ---------------

	
    public static String getDRM_SPECIAL_KEY() 
    {
		// Holds the "TO_BE_COMPUTED" marker unless getProtectedConfig replaced it with the
		// generated class's value.
		return DRM_KEY_TO_BE_COMPUTED;
	}
    
	
    /**
     * The comparison uses == on String references, so it tests object identity, not equal text.
     */
    public static boolean getIMMAPP_WITH_BDD() 
    {
		return (getDRM_SPECIAL_KEY() == DRM_KEY_TO_BE_COMPUTED);
	}
    
    /**
     * Returns the same field as getDRM_SPECIAL_KEY, so after a successful getProtectedConfig it is
     * no longer the marker.
     */
    public static String getDRM_KEY_TO_BE_COMPUTED() 
    {
    	return DRM_KEY_TO_BE_COMPUTED;
    }
    
	public static boolean isIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent() 
	{
		return (getDRM_SPECIAL_KEY() == DRM_KEY_TO_BE_COMPUTED && getIMMAPP_WITH_BDD()
		    || getDRM_SPECIAL_KEY() != DRM_KEY_TO_BE_COMPUTED && !getIMMAPP_WITH_BDD());
				
	}

    
	public static int getIMRequestReadTimeOut()
	{
		return imRequestReadTimeOut;
	}
	
	public static int getIMRequestLoginReadTimeOut()
	{
		return imRequestLoginReadTimeOut;
	}
	
	
	public static boolean getIMMImportsEnabled() 
	{
		return immImportsEnabled;
	}
	
	
	public static int getIMRequestSynchroReadTimeOut()
	{
		return imRequestSynchroReadTimeOut;
	}
	
	public static int getIMRequestConnectionTimeOut()
	{
		return imRequestConnectionTimeOut;
	}
	
	public static int getIMRequestBoxConnectionTimeOut()
	{
		return imRequestBoxConnectionTimeOut;
	}
	
	public static int getIMRequestDownloaderTimeOut()
	{
		return imRequestDownloaderTimeOut;
	}
	
	/** Read only, default language.
	 * 
	 * @return the default locale.
	 */
	@Deprecated
	public static Locale getDEFAULT_LANGUAGE()
	{
		// Always French, whatever the device locale or the resources hold.
		return Locale.FRENCH;
	}
	
	
	// ---------------------
	// Messages localization
	// ---------------------
	
	@Deprecated
	private static LanguageDependantMessage MSGUNEXPECTEDERROR;

	/**
	 * Each deprecated holder has a private accessor that getMessageById uses to pick the message
	 * for an id constant.
	 */
	@Deprecated
	private static final LanguageDependantMessage MSGUNEXPECTEDERROR() {
		return MSGUNEXPECTEDERROR;
	}
	
	@Deprecated
	private static LanguageDependantMessage MSGHARDWAREACCELERATED;

	@Deprecated
	private static final LanguageDependantMessage MSGHARDWAREACCELERATED() {
		return MSGHARDWAREACCELERATED;
	}
	
	@Deprecated
	private static LanguageDependantMessage MSGKEEPREADING;

	@Deprecated
	private static final LanguageDependantMessage MSGKEEPREADING() {
		return MSGKEEPREADING;
	}
	
	@Deprecated
	private static LanguageDependantMessage TITLEMEDIAERROR;

	@Deprecated
	private static final LanguageDependantMessage TITLEMEDIAERROR() {
		return TITLEMEDIAERROR;
	}
	
	@Deprecated
	private static LanguageDependantMessage MSGCHECKCONNECTION;

	@Deprecated
	private static final LanguageDependantMessage MSGCHECKCONNECTION() {
		return MSGCHECKCONNECTION;
	}
	
	@Deprecated
	private static LanguageDependantMessage MSGEXPIREDDOC;

	@Deprecated
	private static final LanguageDependantMessage MSGEXPIREDDOC() {
		return MSGEXPIREDDOC;
	}

	/**
	 * Maps each ID_ constant, 0 to 5, to its message holder and returns that holder's resource
	 * text.
	 */
	@Deprecated
	public static String getMessageById(int id) {
		String result = null;
		switch(id){
		case ID_MSG_UNEXPECTED_ERROR:
			result = MSGUNEXPECTEDERROR().getMessage();
			break;
		case ID_MSG_HARDWARE_ACCELERATED:
			result = MSGHARDWAREACCELERATED().getMessage();
			break;
		case ID_MSG_KEEP_READING:
			result = MSGKEEPREADING().getMessage();
			break;
		case ID_TITLE_MEDIA_ERROR:
			result = TITLEMEDIAERROR().getMessage();
			break;
		case ID_MSG_CHECK_CONNECTION:
			result = MSGCHECKCONNECTION().getMessage();
			break;
		case ID_MSG_EXPIRED_DOC:
			result = MSGEXPIREDDOC().getMessage();
			break;
		default:
			// Error is not an Exception subclass, so callers that catch Exception will not catch
			// an unknown id.
			throw new Error("Unknown id.");
		}
		return result;
	}
	
	/** Get configuration from generated resource.
	 * 
	 * @return true if ok.
	 */
	protected static synchronized boolean getProtectedConfig()
	{
		try
	    {
				// The class is found by name at run time; if it is absent, the
				// ClassNotFoundException is caught below and the method returns false.
				Class<?> cls = Class.forName("com.elvavia.config.protectedConfig");
				
				// getMethod finds public methods, including inherited ones, while the
				// getDeclaredMethod calls below find any method declared on the class itself.
				// setAccessible lets non-public ones be called, and invoke(null) works only on
				// static methods.
				Method mth = cls.getMethod("getBillingEnabled");
		    	mth.setAccessible(true);
			    // The Boolean result is unboxed into a boolean field, so a null return throws here
			    // and is caught as a failure.
			    imBilling = (Boolean) mth.invoke(null);
			    
			    mth = cls.getMethod("getPreparePurchases");
		    	mth.setAccessible(true);
			    IMPreparePurchases = (Boolean) mth.invoke(null);
			    
			    mth = cls.getMethod("getSynchronizePurchases");
		    	mth.setAccessible(true);
			    IMSynchronizePurchases = (Boolean) mth.invoke(null);
			    
			    
			    mth = cls.getDeclaredMethod("getImportsEnabled");
			    mth.setAccessible(true);
			    immImportsEnabled = (Boolean) mth.invoke(null);
			    
			    mth = cls.getDeclaredMethod("getBonusEnabled");
			    mth.setAccessible(true);
			    immBonusEnabled = (Boolean) mth.invoke(null);
			    
			    mth = cls.getDeclaredMethod("getDrmSpecialkey");
			    mth.setAccessible(true);
			    // The marker is replaced with whatever the generated class returns, which changes
			    // what getDRM_SPECIAL_KEY returns.
			    DRM_KEY_TO_BE_COMPUTED = (String) mth.invoke(null);
			    
			    mth = cls.getDeclaredMethod("getImmAppId");
			    mth.setAccessible(true);
			    // String.valueOf turns a non-String return into its text, and a null return into
			    // the text "null".
			    immApplicationID = String.valueOf(mth.invoke(null));
			    
			    mth = cls.getDeclaredMethod("getUrl_auth");		    
			    mth.setAccessible(true);
			    // Same suffix rule as in init: the returned host gets SUFIX_SERVER appended.
			    immApplicationDNSServerURLHost = (String) mth.invoke(null) + SUFIX_SERVER;			    
			    
			    mth = cls.getDeclaredMethod("getIMMSearchEnabled");		    
			    mth.setAccessible(true);
			    imSearch = (Boolean) mth.invoke(null);
				
			// Reached only if all nine lookups succeed. A failure part-way leaves the fields
			// already assigned in place, and init then reloads only some of them from resources.
			return true;
	    }
	    catch( Exception e){
	    	// Logs the failure with the class name as tag and returns false, which makes init fall
	    	// back to resources.
	    	Log.e(AppConfig.class.getName(), "getProtectedConfig", e );
	    	return false;
	    }
    }
	
	
}
