package com.elvavia.immanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMExtUser;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMRequest.IMRequest;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.billing.IMPlayStoreBillingManager;
import com.elvavia.common.deviceutility.IMDevice;
import com.elvavia.common.deviceutility.InfoForSignature;
import com.elvavia.common.exceptions.InternalDlyLibException;
import com.elvavia.immanager.enums.PreImportResult;
import com.elvavia.listeners.ImportProgressListener;
import com.elvavia.listeners.ManagerListener;
import com.elvavia.listeners.SuccessListener;
import com.elvavia.thread.IMCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base manager. Most public calls post a Message to a private HandlerThread, and
 * managerControllerCallback in the subclass interprets each "what" code. Messages are handled one
 * at a time in posting order.
 */
public abstract class AbstractIMManager
{

	protected ManagerListener mListener;
	protected IMCallback mManagerCallBack;
	protected Handler mHandlerManager;
	protected Looper mLooperManager;
	protected IMDataManager mDataManager;
	protected IMRequest mRequest;
	protected Context mAppContext;
	protected List<IMUser> mUsers;
	protected int mLastUserMode;
	protected int mFirstUserMode;
	protected Boolean mNetworkStatus = false;
	protected boolean needReloadImportDocFormDB;
	protected Pair<IMDocument, Integer> mLastRead ;
	protected boolean mLoginrequestIsRun ;
	protected int mCatalogtype ;
	protected String mPubId;
	protected int mCmdUpdate = -1 ;
	protected Map<String, String> mMapDeviceIdsSignaturesCandidatesForOpeningADocument = null;
	
	protected IMPlayStoreBillingManager mPlayStoreManager ;
	protected IMDevice device ;
	
	/**
	 * Order matters: start() must run before any posting method can be used, since it creates
	 * mHandlerManager. mUsers stays null until a subclass calls initUsers, so user lookups need
	 * that call first.
	 */
	protected AbstractIMManager(Context aAppContext) throws InternalDlyLibException {
		mAppContext = aAppContext;
		IMDocumentsBusiness.setContext(mAppContext);
		start();
		needReloadImportDocFormDB = AppConfig.getIMMImportsEnabled();
		device = IMDevice.getOrInit(mAppContext, new InfoForSignature(AppConfig.isIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent(), AppConfig.getIMMAPP_WITH_BDD(), AppConfig.getDRM_SPECIAL_KEY(), AppConfig.getDRM_KEY_TO_BE_COMPUTED()));
		mMapDeviceIdsSignaturesCandidatesForOpeningADocument = new HashMap<String, String>();
		// Later requests find the device signature under the key "deviceid".
		mMapDeviceIdsSignaturesCandidatesForOpeningADocument.put("deviceid", device.getDeviceSignature());
	}

	public Context getContext()
	{
		return mAppContext;
	}
	
	public void setListener(ManagerListener aListener) {
		mListener = aListener;
	}

	/*
	 * error from User interface
	 */
	public abstract void onError(IMMError.Type aType);

    /*
     * Get networkStatus
     */
	public Boolean getNetWorkStatus() {
		return mNetworkStatus;
	}

    /*
     * Set NetworkStatus and notify UI
     */
	public void setNetWorkStatus(Boolean anetWorkStatus) {
		// notifyNetwork runs on the caller's thread; it is not posted to the manager thread.
		mNetworkStatus = anetWorkStatus;
		notifyNetwork();
	}
	
	/**
	 * lance la mise à jour des produits achetés lors d'un autre achat depuis une autre installation, afin d'être
	 * rafraichi à jours
	 */
	public abstract void restoreInAppPurchase();
	
	public abstract boolean isBillingResponse(int requestCode, int resultCode, Intent data);

	/*********************************************
	 * Launch Update By user
	 * ********************************************
	 */
	public void update() {
		mHandlerManager.hasMessages(3);
		// Code 3 asks the manager thread for an update.
		Message message = mHandlerManager.obtainMessage(3);
		mHandlerManager.sendMessage(message);
	}

    /*************************************************
     * request catalog from the server
     *
     **************************************************
     */
    public void getCatalog(int aCatalogType) {
        // Catalog type 8 forces imported documents to be reloaded from the database.
        if (aCatalogType == 8) {
            needReloadImportDocFormDB = true;
        }
        // Implantation impoos√©e: lancer d'abord le catalogue de master/Common (utile avec base non commune), suivi du catalogue propre √† l'utilisateur courrant si user != 0
        IMUser localUser = getUser(1);
        // toujours lancer aussi le catalogue de l'importUser m√™me si aucun fichier import√© √† r√©f√©rencer
        IMUser importUser = getSynchroUser();
        // The local (mode 1) user's catalog is requested before the synchro user's. Either request
        // is skipped when that user is absent.
        if ((localUser != null) )
            _getCatalog(aCatalogType, "", localUser.getIdUser());
        if (importUser != null)
            _getCatalog(aCatalogType, "", importUser.getIdUser());
    }

	/*************************************************
	 * request catalog from the server
	 *
	 **************************************************
	 */
	public void getCatalogForUserMode(int aCatalogType, int aUserMode) {
		// A missing user for the mode is reported through onError, and no request is sent.
		IMUser user = getUser(aUserMode);
		if (user != null)
			_getCatalog(aCatalogType, "", user.getIdUser());
		else
			onError(IMMError.Type.IMMErrorTypeUserInitialisation);
	}

	/*****************************************************
	 * request a catalog for a publicationId to the server
	 *
	 ****************************************************
	 */
	public void getCatalogDocumentForPublication(String aPublicationId) {
		// Uses the first user in mUsers, so the list must be non-empty. When mode bit 1 is set,
		// initUsers places the local user first.
		_getCatalog(0, aPublicationId, mUsers.get(0).getIdUser());
	}

    /**
     * clean catalog
     */
    public void cleanCatalog() {
        Message message = mHandlerManager.obtainMessage(64);
        mHandlerManager.sendMessage(message);
    }

	/**
	 * mettre a jour les documents depuis une date
	 */
	public void updateDocumentsFromDate(String aDate) {
		// Code 69 carries the start date as a String in obj.
		Message message = mHandlerManager.obtainMessage(69, aDate);
		mHandlerManager.sendMessage(message);
	}
	/**
	 * mettre a jour les documents entre deux dates
	 */
	public void updateDocumentsBetweenDates(String aStartDate, String aEndDate) {
		Pair<String, String> pair = new Pair<String, String>(aStartDate, aEndDate);
		// Code 70 carries a Pair of start and end dates.
		Message message = mHandlerManager.obtainMessage(70, pair);
		mHandlerManager.sendMessage(message);
	}

    /**
     * request all documents of a store for a publicationId to the server
     *
     * @param aPublicationId
     */
    public void updateStoreCatalog(String aPublicationId, Activity activity) {
        // The Activity is held by the queued message until the manager thread handles it.
        Pair<String, Activity> pair = new Pair<String, Activity>(aPublicationId, activity);
        Message message = mHandlerManager.obtainMessage(71, pair);
        mHandlerManager.sendMessage(message);
    }

    /**
     * request all documents of a store for a publicationId to the server
     *
     * @param aPublicationId
     */
    public void getStoreCatalogDocumentForPublication(String aPublicationId) {
        //On ge¨le le retour log id en dur
        _getCatalog(0, aPublicationId, "0");
    }

	/************************************************
	 * notify onGetCatalog started for UI widget
	 *
	 *************************************************
	 */
	public void onGetCatalogStarted(int aCatalogType) {
		// The catalog type travels boxed in obj, not in arg1.
		Message message = mHandlerManager.obtainMessage(59, aCatalogType);
		mHandlerManager.sendMessage(message);
	}

	/**
	 * login or create an account
	 *
	 * @param aLogin
	 * @param aPassword
	 */
	public void login(String aLogin, String aPassword) {
		loginOrAutolog(aLogin, aPassword, false);
	}
	
	/**
	 * verify the last login/mdp connected and relog in background without user's manipulation 
	 */
	public abstract boolean autoLog();
	
	
	/**
	 * login or create an account or autolog
	 * 
	 * @param aLogin
	 * @param aPassword
	 * @param aAutologIfPossibleOrLogin
	 */
	protected void loginOrAutolog(String aLogin, String aPassword, Boolean aAutologIfPossibleOrLogin) {
		// Code 1 here carries Object[] {login, password, autolog flag}. loginExtUser also posts
		// code 1 but with a Pair, so the handler has to tell the two payloads apart.
		Object[] parameters = { aLogin, aPassword, aAutologIfPossibleOrLogin } ;
		Message message = mHandlerManager.obtainMessage(1, parameters);
        mHandlerManager.sendMessage(message);
	}


	/**
	 * create a new account for a user
	 *
	 * @param aLogin
	 * @param aPassword
	 */
	public void createAccount(String aLogin, String aPassword) {
		Pair<String, String> pair = new Pair<String, String>(aLogin, aPassword);
		Message message = mHandlerManager.obtainMessage(77, pair);
		mHandlerManager.sendMessage(message);
	}

	/**
	 * login from another app : we use userId to make external login
	 *
	 * @param aUserId
     * @param aExtUser
	 */
	public void loginExtUser(String aUserId, IMExtUser aExtUser)
    {
		// Encodes the external login as ("@_@NAME@_@", userId). For example, userId "42" with enum
		// name X gives ("@_@X@_@", "42"). aExtUser must be non-null.
		Pair p = new Pair<String, String>(String.format("@_@%s@_@", aExtUser.name()), aUserId);
        // For this one IMExtUser value the two halves are swapped, putting userId first.
        if(aExtUser == IMExtUser.DallozStoreGA) p = new Pair<String, String>(aUserId, String.format("@_@%s@_@", aExtUser.name()));  //on retourne le parametre
		// Same code as a normal login; the Pair payload marks the external variant.
		Message message = mHandlerManager.obtainMessage(1, p);
		mHandlerManager.sendMessage(message);
	}

	/**
	 * logoff the current user
	 */
	public void logoff() {
		_logoff();
	}

	/**
	 * Close Manager stop threads and clear
	 */

	public abstract void close();

	/**
	 * Stop handlers thread
	 */
	public void stop() {
		// After quit, pending messages are dropped and later sendMessage calls return false. Every
		// posting method then does nothing.
		mLooperManager.quit();
	}

	/*****************************
	 * Start Loopers
	 *****************************
	 */
	protected void start() {
		// getLooper blocks until the thread has started and prepared its Looper, so
		// mHandlerManager is usable as soon as start returns.
		HandlerThread threadBus = new HandlerThread("thread Mananger");
		threadBus.start();
		mLooperManager = threadBus.getLooper();
		mHandlerManager = new Handler(mLooperManager, mHandlerManagerCallback);
	}

	/*************************
	 * Call Back Thread
	 **************************/

	protected abstract void managerControllerCallback(Message msg);

	public void setLastRead(Object aDocument) {
		Message message = mHandlerManager.obtainMessage(6, aDocument);
		mHandlerManager.sendMessage(message);
	}

	
    /**
     * get Last Date Read associated to the last read document with his position
     * and fill the associated class LastRead
     *
     * @return LastRead
     */
    public abstract Pair<String, Integer> getLastRead(Object aDocumentTarget);

	
	/**
     * get Last Date Read for UI set last page for a document
     *
     * @param aPage
     * @param aDocument
     */
    public boolean setLastPageRead(int aPage, IMDocument aDocument) {

        // Code 7 puts the page in arg1 and the document in obj; arg2 is unused.
        Message message = mHandlerManager.obtainMessage(7, aPage, 0, aDocument);
        mHandlerManager.sendMessage(message);
        // Always returns false, whatever the outcome of the queued request.
        return false;
    }
	
	
    /**
     * get Favorite Pages by  Date Read for UI set last page for a document
     *
     * @param aFavoritePages
     * @param aDate
     */
	public abstract void setFavoritePages(int[] aFavoritePages, Object aDate);

	/**
	 * get Favorite Pages by Date Read for UI get Favorite Pages for a document
	 *
	 * @param aDate
	 */
	public abstract int[] getFavoritePages(Object aDate);
	
	
	
    /**
     * fill the received HashMap aMapKeywords_Values with the most relevant keywords-values
     * @param aMapKeywords_Values
     * @throws JSONException
     */
	public abstract void setKeyWords(Map<String, String> aMapKeywords_Values) throws JSONException;

	/**
	 * ask for deleting a document file id is aDoc.getDocId
	 *
	 * @param aDoc
	 */
	public void deleteDocFile(IMDocument aDoc) {
		_deleteDocFile(aDoc);
	}

   /**
    * get all the rubrik names
    *
    * @return String anamesRubriks
    */
	public String[] getAllRubriks() {
		return mDataManager.getAllRubriks();
	}

	protected Boolean objectIsIMDocument(Object aObject) {
		return aObject instanceof IMDocument;
	}

    /**
     * get source documents for a "Fiche pratique"
     * @param aDocument
     * @return all relared products
     */
	public abstract List<IMProduct> getAllRelatedProducts(IMDocument aDocument, List<IMDocument> aSourceRelatedDocsFront);

    /**
     * merge default product between product evaluated with current users and documents
     * @param aDocument
     * @return default product
     */
	public abstract IMProduct getDefaultProduct(IMDocument aDocument);
	
	/**
	 * get the last document read by the last user
	 *
	 * @return last doc read
	 */
	public abstract IMDocument getLastDocRead(IMUser aUser);

	/**
	 * standard get User
	 *
	 * @param aMode
	 * @return user
	 */
	public IMUser getUser(int aMode) {
		// Returns the first user with that mode, or null when none matches.
		for (IMUser user : mUsers) {
			if (user.getIntMode() == aMode)
				return user;
		}
		return null;
	}
	
	/**
	 * get the synchronisation User
	 * 
	 * @return user or null if pas trouve
	 */
	protected IMUser getSynchroUser()
	{
		for (IMUser user : mUsers) {
			// The synchro user is the first user whose mode isn't 1. Given initUsers' order, that
			// is the mode 8, then 4, then 2 user, whichever exists first.
			if (user.getIntMode()!=1)
				return user;
		}
		
		return null;
	}

	/**
	 * get the current user id to retrieve the corresponding signature, e.g., signature for external user etc
	 * 
	 * @return userId
	 */
	protected String getCurrentUserId()
	{
		IMUser user = getSynchroUser();

		if (user != null && user.getIdUser() != null && ! user.getIdUser().equals(""))
		{
			return user.getIdUser();
		}

		// Falls back to "0" when there is no synchro user or its id is null or empty. This is the
		// same id initUsers gives the local user.
		return "0";
	}
	
	/**
	 * get User from id
	 *
	 * @param aId
	 * @return user
	 */
	protected IMUser getUserById(String aId) {
		for (IMUser user : mUsers) {
			if (user.getIdUser().equals(aId))
				return user;
		}
		return null;
	}

	/**
	 * init user list
	 *
	 * @param aMode
	 * @param aDevice
	 */
	protected void initUsers(int aMode, IMDevice aDevice) {
		// aMode is a bit set: 1 local, 8 imports, 4 document, 2 external. List order is always 1,
		// 8, 4, 2, whatever order the bits are in. For example, aMode 11 (1|2|8) yields modes [1,
		// 8, 2].
		mUsers = new ArrayList<IMUser>();

		// On traite toujours l'utilisateur public si pr√©sent
		if ((aMode & 1) == 1) {
			aMode &= ~1;
			IMUserBusiness localUser = new IMUserBusiness(1);
			// Only the local user gets an id at this point ("0"). The others keep whatever
			// IMUserBusiness sets.
			localUser.setDevice(aDevice);

            //initialisation de idUser obligatoire au lancement du manager car les option_content data ne sont pas encore initialis√©es.
            localUser.setIdUser("0");
			// On ajoute en debut de liste.
			mUsers.add(localUser);
		}

		// On remplit le Bonus user si besoin.
		if ((aMode & 8) == 8) {
			aMode &= ~8;
			IMUserBusiness importsUser = new IMUserBusiness(8);
			importsUser.setDevice(aDevice);
			mUsers.add(importsUser);
		}

		if ((aMode & 4) == 4) {
			aMode &= ~4;
			IMUserBusiness documentUser = new IMUserBusiness(4);
			documentUser.setDevice(aDevice);
			mUsers.add(documentUser);
		}

		// On traite toujours un utilisateur internet si besoin.
		if ((aMode & 2) == 2) {
			// mLastUserMode is set only when an external user is present.
			mLastUserMode = 2;
			IMUserBusiness externalUser = new IMUserBusiness(2);
			externalUser.setDevice(aDevice);
			mUsers.add(externalUser);
		}
	}
	/**
	 * get the listArray of Users Modes
	 *
	 * @return array modeUsers
	 */
	protected String[] getUsersIdForRequest() {
		// The array order matches mUsers, so index i is the id of the i-th user.
		String[] users = new String[mUsers.size()];
		int i = 0;
		for (IMUser user : mUsers) {
			users[i] = user.getIdUser();
			i++;
		}
		return users;
	}

    /**
     * add right for documents user
     *
     * @param aDocuments
     */
	public void addRightForDocuments(List<IMDocument> aDocuments)
	{
			// Code 75 carries the document list itself, not a copy.
			Message message = mHandlerManager.obtainMessage(75, aDocuments);
			mHandlerManager.sendMessage(message);
	}
	/**
	 * stop une decompression en cours
	 * 
	 * @param aDocs
	 */
	public void downloadDocumentPause(Object aDocs)
	{
		// Code 67 carries the document(s) whose processing should pause.
		Message message = mHandlerManager.obtainMessage(67, aDocs);
		mHandlerManager.sendMessage(message);
	}
		
	/**
	 * 
	 * @return le nombre de document telecharge
	 */
	public abstract int getNumberOfDocumentDownloadsInProgress();
	
	/**
	 * acces a la quota maximale de document
	 * 
	 * @return
	 */
	public abstract int getQuotaOfDownload();
	
	/**
	 * generic download
	 *
	 * @param aDocs
	 * @param aCmd
	 */
    protected abstract void downloadDocument(Object aDocs, int aCmd);
    /**
     * implementation generic
     */
    public abstract void downloadDocument(Object aDocs);
    public abstract void downloadWithExternalUser(Object aDocs);

    /**
     * implementation abstrait
     * @param aDocs
     */
    protected abstract void _downloadDocumentPause(Object aDocs);
    public abstract void downloadDocumentCancel(Object aDocs);
	

	/**
	 * ask for update a document
	 *
	 * @param aDocs
	 */
	public abstract void updateDocument(Object aDocs);

	public abstract void updateLastDocuments();

	/**
	 * ask for Finished download document
	 *
	 * @param aDoc
	 */
    public abstract void downloadFinished(Object aDoc);

	/**
	 * get price of a doc
	 *
	 * @param aDocs
	 */
	public void getProductPrice(Object aDocs) {
		// Drops any still-queued price request carrying this same object (matched by reference).
		// Repeated calls for one document therefore collapse into one pending request.
		mHandlerManager.removeMessages(74, aDocs);
		Message message = mHandlerManager.obtainMessage(74, aDocs);
		mHandlerManager.sendMessage(message);
	}

	/**
	 * Public b2b extended feature: méthode asynchrone. La réponse se fait dans une méthode call back qui doit être spécifiée, à implémenter et appelée depuis le main UI thread par le call back method
	 * @param aDocs
	 * @param aCallBackActivity
	 */
	public abstract void buyDocument(Object aDocs, Activity aCallBackActivity);
		
	/**
     * Public b2b extended feature: méthode synchrone
     * Retourne la reference d'un produit apres achats
     *
     * @param aProduct
     * @param aCallBackActivity
     */
    public abstract boolean buyProduct(IMProduct aProduct, Activity aCallBackActivity);

	/**
	 * get price of a doc
	 *
	 * @param aDocId
	 */
	public abstract String directGetProductPrice(String aDocId);

    /************************************************************************
     * Launch Update for catalog
     *************************************************************************
     */

    protected abstract void _update(String aFrom, String aTo);

    /***********************************************
     * generic implementation Get catalog
     ***********************************************
     */

    protected abstract void _getCatalog(int aCatalogType, String aPublicationId, String aUserId);

    /*****************************************************************************************************
     * generic implementation for save Catalog
     *******************************************************************************************************
     */
    protected abstract void saveCatalog(List<ContentValues> aContentValues, int aCmd, String aLogin, JSONObject aJsonComplements,
                                        boolean isSearch);


    /**********************************************************
     * ask to logoff
     **********************************************************
     */

    protected abstract void _logoff();
	
	/**
	 * 
	 * Process the response of a consommable to Purchase
	 * @param aParam
	 */
	protected abstract void consumeItems(String aParam);
    /**
     * generic implementation for lastDocPdfRead
     *
     * @param aCmd
     * @param aDocument
     */
    protected abstract void _setLastPageRead(int aCmd, IMDocument aDocument);

	/**********************************************************
	 * Set Last Date Read for this selected Document
	 *
	 * @param aDocument
	 **********************************************************
	 */
	protected abstract void _setLastRead(Object aDocument);

	/*****************************************************
	 * methode generic delete doc
	 *******************************************************
	 */
	protected abstract void _deleteDocFile(IMDocument aDoc);
    /************************************************
     * add rights for any users (one or many)
     *
     *************************************************
     */
    protected abstract void addRights(List<IMDocument> aDocuments);
    /******************************************************
     * notify the UI for Network status change
     ********************************************************
     */
    protected abstract void notifyNetwork();

    /**********************************************************
     * get product price asynchronously
     *******************************************************
     */
    protected abstract void _getProductPrice(Object aParameters);

    protected abstract void stopAllMsg();

    /**************************************************************************
     * login in background
     *
     * @param aLogin
     * @param aMdp
     *************************************************************************
     */
	protected abstract void _login(String aLogin, String aMdp, Boolean aAutologIfPossibleOrLogin);


	/**
	 * Display The version code. Call from UI
	 *
	 * @return String versionCode
	 */
	public String getVersion() {
		return null;
	}



   /*****************************************************************
    *
    * import specific part
    *
    ******************************************************************
    */

	/**
	 * importer un fichier externe
	 *
	 * @param aFilePath
	 * @param aTitle
	 * @param aDescpription
	 * @param aDate
	 * @return PreImportRresult
	 */
	public abstract PreImportResult importExternalFile(String aFilePath, String aTitle, String aDescpription, Calendar aDate,
			ImportProgressListener aImportProgressListener);

	/**
	 * modifier un document importe
	 *
	 * @param aDocument
	 * @param aTitle
	 * @param aDescription
	 * @param aPublicationDate
	 * @param aListener
	 * @return true si la prise en compte de la demande s'est bien passee, sinon false
	 */
	public abstract boolean editImport(IMDocument aDocument, String aTitle, String aDescription, Calendar aPublicationDate,
			SuccessListener aListener);
	
	
	/**
	 * Pass an external user id
	 */
	public abstract void setExternalUserId(String versionName);

	/**
	 * Pass an extranet name if used in app context
	 *
	 */
	public abstract void setExternalUserProfile(String aProfile);

	/**
	 * Set aToken in HTTP request
	 *
	 * @param aToken
	 */
    public abstract void setToken(String aToken);


    public abstract void setFileIsCommon(boolean anIsCommon);

	public abstract void requestCatalog(int aCatalogType);
	public abstract void requestCatalogForPublication(int aCatalogType, String publicationId);
	public abstract void requestStoreCatalog(String aPublicationId);
	
    	
	/* **************************************************************************************************************
	 * Classe CallBack Manager
	 * **************************************************************************************************************
	 */
	protected Handler.Callback mHandlerManagerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning true marks every message as consumed, so Handler.handleMessage is never
			// reached.
			managerControllerCallback(msg);
			return true;
		}
	};
	
}
