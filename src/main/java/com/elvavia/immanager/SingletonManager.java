/*
 * Keeps process-wide static references to one manager together with its request object, data
 * manager, context and storage path. initialize loads AppConfig and then builds the trio chosen by
 * TypeManager; later calls replace the context and path but return the manager already built.
 * instance returns that manager, which is null before initialize and after close. close shuts down
 * the data manager and manager and clears every reference, so a following initialize builds anew.
 * setBase64EncodedPublicKey has to run before initialize for the key to reach the manager.
 */
package com.elvavia.immanager;

import android.content.Context;

import com.elvavia.IMRequest.IMRequest;
import com.elvavia.adeliveryappconfig.AppConfig;

public class SingletonManager {
	
	public static final int LISTDOCUMENTS = 0;
	public static final int LISTPUBLICATIONS = 1;
	public static final int LISTALLDOCUMENTS = 2;
	public static final int LISTLASTDOCUMENTS = 3;
	public static final int LISTSHOPDOCUMENTS = 4;
	public static final int LISTKIOSKDOCUMENTS = 5;
	public static final int LISTKIOSKPUBLICATIONS = 6;
	public static final int LISTDOWNLOADEDDOCUMENTS = 7;
	public static final int LISTIMPORTDOCUMENTS = 8;
	public static final int LISTMERGEDALLDOCUMENTSUSERS = 9;
		
	private static String _base64EncodedPublicKey;
	/**
	 * SPIMANAGER has no case in initialize, so choosing it leaves the manager null and initialize
	 * returns null.
	 */
	public static enum TypeManager{GENMANAGER,DLYMANAGER,PAWMANAGER,SPIMANAGER, DALLOZMANAGER}; 
	private static Context mContext;
	private static AbstractIMManager mManager;
	private static IMRequest mRequest;
	private static IMDataManager mData;
	private static String mPath;
    static AppConfig config;

	public static class ManagerParams {
		public final String path;
		public final TypeManager managerType;
		public final int usermode;
		/**
		 * Read only by the DLY and DALLOZ setups, which pass it to IMDataManagerDLY.
		 */
		public final boolean totalWipeOut;

		public ManagerParams(String path, TypeManager managerType, int usermode, boolean totalWipeOut) {
			this.path = path;
			this.managerType = managerType;
			this.usermode = usermode;
			this.totalWipeOut = totalWipeOut;
		}
	}


	public static AbstractIMManager initialize(Context ctx, String path, TypeManager typeManager, int usermode) {
		// This shorthand always passes false for totalWipeOut.
		return initialize(ctx, new ManagerParams(path, typeManager, usermode, false));
	}

	public static AbstractIMManager initialize(Context ctx, ManagerParams params) {
		// Assigned before the early return, so a repeated call replaces context and path even
		// though the existing manager is kept.
		mContext = ctx;
		mPath = params.path;
				
		if(mManager != null)
			return mManager;

		try {
			// Any exception from AppConfig or from building a manager is rethrown as a
			// RuntimeException with this message.
			config = new AppConfig(mContext);

			switch (params.managerType) {
				case GENMANAGER: initPhenixManager(params.usermode); break;
				case DLYMANAGER: initDlyManager(params.usermode,params.totalWipeOut); break;
				case PAWMANAGER: initPawManager(params.usermode); break;
				case DALLOZMANAGER: initDallozManager(params.usermode,params.totalWipeOut); break;
				default: break;
			}

		}catch (Exception e){
			final String message = "Initialization error, please check that the file AppConfig.xml exists";
			throw new RuntimeException(message, e);
		}
		
		return mManager;
	}
	
	private static void initDallozManager(int usermode, boolean totalWipeOut) throws Exception {
		// Each init method sets request, data and manager together, and the manager receives the
		// first two plus the public key.
		mRequest = new IMRequestDalloz(mContext);
		mData = new IMDataManagerDLY(mPath, mContext, AppConfig.getDATABASE_NAME(), totalWipeOut);
		mManager = new IMDallozManager(mContext, mRequest, mData, usermode, _base64EncodedPublicKey);
	}	
	
	private static void initDlyManager(int usermode, boolean totalWipeOut) throws Exception{
		mRequest = new IMRequestDLY(mContext);
		mData = new IMDataManagerDLY(mPath, mContext, AppConfig.getDATABASE_NAME(), totalWipeOut);
		mManager = new IMManager(mContext, mRequest, mData, usermode, _base64EncodedPublicKey);
	}

	private static void initPhenixManager(int usermode) throws Exception{
		mRequest = new IMRequestDLYPhenix(mContext);
		mData = new IMDataManagerPhenix(mPath, mContext, AppConfig.getDATABASE_NAME());
		mManager = new IMManager(mContext, mRequest, mData, usermode, _base64EncodedPublicKey);
	}


	private static void initPawManager(int usermode) throws Exception{
		mRequest = new IMRequestDLYPaw(mContext);
		mData = new IMDataManagerPaw(mPath, mContext, AppConfig.getDATABASE_NAME());
		mManager = new IMManager(mContext, mRequest, mData, usermode, _base64EncodedPublicKey);
	}
	

	public static AbstractIMManager instance(){
		return mManager;
	}	
	
	public static Context getContext()
	{
		return mContext;
	}
	
	public static void close(){
		// The data manager and manager are closed only when a manager exists, but every reference
		// is cleared either way.
		if(mManager != null){
			mData.close();
			mManager.close();
		}
		mManager = null;
		mData = null;
		mRequest = null;
		mPath = null;
		mContext = null;
		System.gc();
	}

	public void SingletonMananger()
	{
	}

	/**
	 * Read only when a manager is built; changing it afterwards does not reach an existing
	 * manager.
	 */
	public static void setBase64EncodedPublicKey(String base64EncodedPublicKey) {
		_base64EncodedPublicKey = base64EncodedPublicKey;
	}
}
