/*
 * Coordinates login, catalog fetching, document downloads, reading progress, file imports and
 * in-app purchases by sitting between a request layer (mRequest), a data manager (mDataManager)
 * and the app's listener. Request and data callbacks arrive through ManagerCallBack, which turns
 * them into handler messages whose what code is the callback flag. managerControllerCallback then
 * dispatches each code, so most follow-up work runs in posting order on mHandlerManager's thread.
 * Purchase flow state lives in mCurrentProduct from buyProduct until the purchase is saved or a
 * store error clears it. While mNetworkStatus is false, catalog paths reload from the database
 * instead of sending requests.
 */
package com.elvavia.immanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMSite;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMRequest.IMRequest;
import com.elvavia.IMRequest.IMRequestCatalogType;
import com.elvavia.IMRequest.IMTypeReq;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.adeliverycore.JNICore;
import com.elvavia.billing.IMPlayStoreBillingManager;
import com.elvavia.billing.util.Purchase;
import com.elvavia.immanager.enums.PreImportResult;
import com.elvavia.listeners.ImportProgressListener;
import com.elvavia.listeners.LoginListener;
import com.elvavia.listeners.ManagerListener;
import com.elvavia.listeners.SuccessListener;
import com.elvavia.thread.IMCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class IMManager extends AbstractIMManager implements ManagerListener, LoginListener {
	private static final int MAX_AUTODWL = 2;
	/**
	 * Product whose purchase is in progress. While it is non-null, buyProduct refuses a second
	 * purchase, and the store, prepare and synchro callbacks act on it.
	 */
	private IMProduct mCurrentProduct;

	/**
	 * Users must be initialised before getUser(1) below and before the device signature is handed
	 * to the data manager. requestMgr and DataMgr are cast to IMRequest and IMDataManager, so
	 * other types fail here with a ClassCastException.
	 */
	protected IMManager(Context context, Object requestMgr, Object DataMgr, int userMode, String PlaystoreConf) throws Exception {
		
		super(context);
		mLastUserMode = userMode;
		mFirstUserMode = userMode;			
		initUsers(userMode, device);
		
		mRequest = (IMRequest) requestMgr;
		mDataManager = (IMDataManager) DataMgr;
		
		mDataManager.setDeviceSignature(device.getDeviceSignature());
		mDataManager.setListeners(this);
		mDataManager.setFileIsCommon(AppConfig.getDocumentsAreCommon());
		
		// When a mode-1 user already exists, the catalog reload from the database is queued as
		// message 65 and runs on the handler after construction returns.
		if (getUser(1) != null) {
			Message msg = mHandlerManager.obtainMessage(65);
			mHandlerManager.sendMessage(msg);
		}
		
		// mCmdUpdate is 2 for the all-document catalog request type and 1 otherwise. It is passed
		// to update() and requestStoreCatalog, and in _update's offline branch the value 1 reloads
		// catalog types 1 and 0 while 2 reloads only type 0.
		if (IMRequestCatalogType.stringToEnum(AppConfig.getIMMCatalogRequestType()) == IMRequestCatalogType.CatalogRequestType.IMCatalogRequestTypeAllDocument) {
			mCmdUpdate = 2;
		}else {
			mCmdUpdate = 1;
		}

		// The callback must exist before the billing manager is built because it is handed to its
		// constructor. It exists only when billing is enabled in AppConfig.
		mManagerCallBack = new ManagerCallBack();
		if (AppConfig.getIMBilling()) {
			mPlayStoreManager = new IMPlayStoreBillingManager(mAppContext, PlaystoreConf, mManagerCallBack);
		}
		mManagerCallBack = new ManagerCallBack();
		if (AppConfig.getIMBilling()) {
			mPlayStoreManager = new IMPlayStoreBillingManager(mAppContext, PlaystoreConf, mManagerCallBack);
		}
	}
	
	@Override
	protected void notifyNetwork() {
		mRequest.setNetwork(mNetworkStatus);
	}
	
	@Override
	public void updateLastDocuments() {
		// Reads the stored last-update marker of the synchro user and posts message 68, whose
		// handler resets the request update state and calls _update with the marker as docSource.
		IMUser user = getSynchroUser();
		if (user != null) {
			user.setIntMode(mLastUserMode);
			String data = mDataManager.getLastUpdate(user.getIdUser());
			Message msg = mHandlerManager.obtainMessage(68, data);
			mHandlerManager.sendMessage(msg);
		} else {
			Log.e(getClass().getName(), "Error user synchro is null");
		}
	}
	
	@Override
	public boolean autoLog() {
		boolean log = false;

		// Returns whether the stored synchro user is logged. The login request is started at most
		// once while mLoginrequestIsRun stays set; doExecuteDirectWithParam clears that flag when
		// a bad-session error arrives.
		IMUser user = getSynchroUser();
		if (user != null) {
			log = mDataManager.userIsLogged(user);
			if (log && !mLoginrequestIsRun) {
				mLoginrequestIsRun = true;
				loginOrAutolog(user.getLogin(), user.getPassword(), true);
			}
		}
		return log;
	}

	@Override
	protected void _login(String Login, String Password, Boolean autolog) {
		sendAccountRequest(Login, Password, false, autolog);
	}
	
	private void _createAccount(String login, String password) {
		sendAccountRequest(login, password, true, false);
	}

	/**
	 * Credentials are stored on the synchro user before any branch runs. Online, mRequest must
	 * also implement IMRequestAuthCreate, or the cast throws and the catch reports IMMErrorUnKnow.
	 */
	private void sendAccountRequest(String login, String password, boolean createAccount, Boolean autolog) {
		IMUser user = getSynchroUser();
		if (user != null) {
			try {
				user.setLogin(login);
				user.setPassword(password);
				if (mNetworkStatus) {
					((IMRequestAuthCreate) mRequest).login(user, mManagerCallBack, createAccount);
				} else if ("Y".equals(user.getUserIsAutlog()) && autolog) {
					// Offline, only an auto-login for a user whose autolog flag is "Y" completes
					// locally. A manual offline login reports IMMErrorUnKnow, and an offline
					// auto-login for any other user ends silently.
					loginFinished();
				} else if (!autolog) {
					onError(IMMError.Type.IMMErrorUnKnow);
				}
				// Returning here keeps the trailing onError for the null-user and exception paths.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		onError(IMMError.Type.IMMErrorUnKnow);
	}
	
	@Override
	protected void _logoff() {
		// Pending messages are dropped first so queued login or catalog work cannot run after
		// logoff. Message 105 is not in stopAllMsg's list, so the saveUser completion below is
		// still delivered and finishes the logoff.
		stopAllMsg();
		IMUser user = getSynchroUser();
		if (user != null) {
			((IMUserBusiness) user).setUserIsAutlog(false);
			// Saving with autolog off triggers message 105. Its handler calls logOffFinished
			// because the saved user's flag is then "N".
			mDataManager.saveUser(user,mManagerCallBack ); 
			mDataManager.cleanCatalog();
			stopAllMsg();

		}
	}
	//=============================================
	//                         DataManager Callback 
	//=============================================
	@Override
	protected void managerControllerCallback(Message msg) {

		// The shape of msg.obj depends on who posted the code. Callbacks sent through
		// ManagerCallBack.doExecuteWithParam deliver their varargs as an Object[], which is why
		// most cases cast to Object[].
		switch (msg.what) {

		// obj is either a Pair of login and password, treated as an auto-login, or an Object[] of
		// login, password and Boolean autolog flag.
		case 1:{
			if (msg.obj != null) {
				if (msg.obj instanceof Pair) {
					Pair<String, String> log = (Pair<String, String>) msg.obj;
					_login(log.first, log.second, true);
				} else {
					Object[] params = (Object[]) msg.obj;
					_login((String) params[0], (String) params[1], (Boolean) params[2]);
				}
			}
		}break;

		// Resets the request update state and runs a full update with no document source or
		// destination.
		case 3:
			mRequest.resetUpdate();
			_update(null, null);
			break;

		case 4:
			break;

		case 5:
			if (msg.obj != null) {
				Log.e(getClass().getName(), "not implemented");
			}
			break;

		case 6:{
			if(msg.obj != null){
				_setLastRead(msg.obj);
			}
		}break;
		
		case 7:{
			if(msg.obj != null) _setLastPageRead(msg.arg1, (IMDocument)msg.obj);
		}break;

		// params[1] is the Integer flag forwarded to the two-argument downloadDocument, which uses
		// the shared callback rather than a new one.
		case 9:{
			if (msg.obj != null) {
				Object[] params = (Object[]) msg.obj;
				downloadDocument(params[0], (Integer) params[1]);
			}
		} break;

		case 50 : 
			if (msg.obj != null) {
				Object[] params = (Object[]) msg.obj;
				Integer requestType = (Integer) params[0];
				// A request type of 300 is reported to the listener as catalog type 2, and every
				// other value as type 1.
				if (requestType == 300) {
					mListener.onRequestCatalogStarted(2);
				} else {
					mListener.onRequestCatalogStarted(1);
				}
			}
			break;

		case 51: 
			loginFinished();
			break;

		case 52: {
			if (msg.obj != null) {
				Object[] params = (Object[]) msg.obj;	
				onSuccessLogin((String) params[0], (String) params[1]);
			}
		}
			break;

		case 54: {
			Object[] params = (Object[]) msg.obj;
			// params[0] is the error type. For the already-owned case params[1] carries the
			// existing Purchase.
			IMMError.Type error = (IMMError.Type) params[0];
			
			// If we have already a purchase finished, handle it instead of throw error.
			if( mCurrentProduct != null){
				// An already-owned consumable is handled as a completed purchase, so the flow
				// continues and no error is raised. Other store errors clear mCurrentProduct so a
				// new purchase can start.
				if( error.equals(IMMError.Type.IMMErrorTypePlayStoreAlreadyOwned) && mCurrentProduct.isConsumable()) {
					_handleStorePurchaseFinished( (Purchase) params[1]);
					break;
				} else if( error.equals(IMMError.Type.IMMErrorTypePlayStoreAlreadyOwned) || 
						error.equals(IMMError.Type.IMMErrorTypePlayStore) ) {
					mCurrentProduct = null;
				} else if( error.equals(IMMError.Type.IMMErrorTypePlayStore)){
					mCurrentProduct = null;
				}
				// Only errors that arrive while a product is being bought reach the listener
				// through this case.
				onError(error);
			}
		} break;

		case 56:{
			if (msg.obj != null) {
				Object[] params = (Object[]) msg.obj;
				downloadFinished(params[0]);
			}
		} break;
		
		//Calbacks de IMRequestCatalog
		case 58 :{
			if (msg.obj != null) {
				Object[] params = (Object[]) msg.obj;
				// Layout: [0] request type, [1] list type, [2] user id, [3] catalog rows, then an
				// optional [4] last-update marker and an optional [5] JSONObject.
				String userId = (String) params[2];
				List<ContentValues> listcatalog = (List<ContentValues>) params[3];
				if (mPubId != null && !mPubId.isEmpty()) {
					IMCatalog pubCatalog = mDataManager.getCatalog(1, userId);
					if (pubCatalog != null) {
						// Clears _needUpdate on the publication being viewed so the following
						// _getCatalog does not request its documents again. An unknown mPubId
						// falls back to index 0.
						int index = pubCatalog._index.indexOf(mPubId);
						if (index < 0) index = 0;
						IMCatalogPublications cd = (IMCatalogPublications) pubCatalog;
						if (!cd._listPub.isEmpty()) {
							IMPublicationBusiness pub = (IMPublicationBusiness) cd._listPub.get(index);
							if (pub != null && pub._needUpdate) {
								pub._needUpdate = false;
							}
						}
					}
				}
				JSONObject imm = new JSONObject();
				if (params.length >= 6) {
					imm = (JSONObject) params[5];
				}
				// Documents may be converted for billing only for a billing request when a billing
				// manager exists.
				boolean billing = (IMTypeReq.type) params[0] == IMTypeReq.type.requestBilling && mPlayStoreManager != null;
				saveCatalog(listcatalog, (Integer) params[1], userId, imm, billing);
				// The last-update marker is stored only after the catalog has been handed to
				// saveCatalog.
				if (params.length >= 5) {
					if (params[4] != null) mDataManager.setLastUpdate((String) params[4], userId);
				}
			}
		} break;
		
		case 59:
			mListener.onGetCatalogStarted(msg.arg1);
			break;
		
		case 60:{
			if (msg.obj != null) {
				Object[] params = (Object[]) msg.obj;
				// Message 60 is posted by onGetCatalogFinished, so the listener always receives
				// catalogs on the handler thread.
				mListener.onGetCatalogFinished((IMCatalog) params[0], (Integer) params[1], (String) params[2]);
			}
		} break;

		case 64 :
			mDataManager.cleanCatalog();
			break;

		case 65:
			// Reloads catalog type 0 for the all-document request type and type 1 otherwise, for
			// every user returned by getUsersIdForRequest.
			if (IMRequestCatalogType.stringToEnum(AppConfig.getIMMCatalogRequestType()) == IMRequestCatalogType.CatalogRequestType.IMCatalogRequestTypeAllDocument) {
				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), 0);
			} else {
				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), 1);
			}
			break;

		case 66: {
			String[] usersId = getUsersIdForRequest();
			// For flag 8 only the catalog of user "0" is reloaded.
			if (msg.arg1 == 8) {
				usersId = new String[]{"0"};
			}
			mDataManager.reloadCatalogFromDB(usersId, 0);
			// Clearing the flag before calling _getCatalog stops it from posting message 66 again,
			// which would otherwise loop.
			needReloadImportDocFormDB = false;
			// Uses the publication id carried by the message, or the current mPubId when none was
			// given. The catalog is then read for user "0".
			String pubId = msg.obj != null ? (String) msg.obj : mPubId;
			_getCatalog(msg.arg1, pubId, "0");
		} break;

		case 67:{
			_downloadDocumentPause(msg.obj);
		}break;

		case 68:
			mRequest.resetUpdate();
			_update((String) msg.obj, null);
			break;
			
		case 69:
			if (msg.obj != null) {
				mRequest.resetUpdate();
				_update((String)msg.obj, null);
			}
			break;

		case 70:
			if (msg.obj != null) {
				// The pair carries the document source and destination for the update.
				Pair<String, String> params = (Pair<String, String>) msg.obj;
				mRequest.resetUpdate();
				_update(params.first, params.second);
			}
			break;

		case 71:{
			if (msg.obj != null) {
				Pair<String, Activity> pair = (Pair<String, Activity>) msg.obj;
				mRequest.resetUpdate();
				// The activity is given to the billing manager before the store catalog request so
				// that a later purchase can use it.
				if (mPlayStoreManager != null) {
					mPlayStoreManager.setActivity(pair.second);
				}
				requestStoreCatalog(pair.first);
			}
		} break;

		case 73:
			if (msg.obj != null) {
				_handleStorePurchaseFinished( (Purchase) ((Object[])msg.obj)[0]);
			}
			break;

		//This case is used to save and notify the product price
		case 74: { 
			if (msg.obj != null) {
				_getProductPrice(msg.obj);
			}
			break;
		}

		case 75: {
			if (msg.obj != null) {
				addRights((List<IMDocument>) msg.obj);
			} else {
				// A null document list is reported as IMAddRightError rather than sending a
				// request.
				onError(IMMError.Type.IMAddRightError);
			}
			break;}

		case 76: {
			if (msg.obj != null) {	
				Object[] docs = (Object[]) msg.obj;
				HashMap<String, IMDocument> mDocuments = (HashMap<String, IMDocument>) docs[1];

				if (mDataManager != null && mDocuments != null ) {
					//phenix
					IMUser userSynchro = getSynchroUser();
					// Only with an IMRequestDLYPhenix request and a synchro user whose id is
					// non-empty are the granted documents recorded for that user.
					if  ((mRequest instanceof IMRequestDLYPhenix) &&  (userSynchro != null && !userSynchro.getIdUser().isEmpty()) ){
						Iterator<?> it = mDocuments.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry pairs = (Map.Entry)it.next();
							IMDocument doc = (IMDocument) pairs.getValue();
							mDataManager.saveDownloadedDocumentForPhenixUserSynchro(userSynchro.getIdUser(), doc);
							Log.d(getClass().getName(), "addRightFinished for doc :"+doc.getId());
							// Removing through the iterator empties the map entry by entry while
							// it is being walked.
							it.remove(); // avoids a ConcurrentModificationException
						}
					}
				}
			}
		} break;

		case 77:
			if (msg.obj != null) {
				Pair<String, String> params = (Pair<String, String>) msg.obj;
				_createAccount(params.first, params.second);
			}
			break;

		// Asks the server to prepare the purchase. Case 80 expects the returned command id at
		// index 1 of the parameters.
		case 78:
			if( msg.obj != null){
				IMProduct item = (IMProduct) msg.obj;
				IMUser user = getSynchroUser();
				((IMRequestPurchase) mRequest).requestPreparePurchaseForUser(user, mManagerCallBack, item);
			}
			break;
			
		case 79:
			// The synchro request is sent only while a purchase is in progress.
			if( msg.obj != null && mCurrentProduct != null){
				IMProduct item = (IMProduct) msg.obj;
				IMUser user = getSynchroUser();
				((IMRequestPurchase) mRequest).requestSynchroPurchaseForUser(user, mManagerCallBack, item);
			}
			break;
			
		case 80:
			if( msg.obj != null && mCurrentProduct != null){
				// The command id is stored on the product before the store purchase starts, so it
				// travels with the receipt.
				String purchaseCmd = (String)((Object[])msg.obj)[1];

				mCurrentProduct.setCommandId(purchaseCmd);
				
				mPlayStoreManager.purchase(mCurrentProduct.productId);
			}
			break;

		case 81:
			if( mCurrentProduct != null){
				_handlePurchaseSynchroFinished();
			}
			break;

		case 100: {
			Log.d(getClass().getName(), "Catalog is saved");

			// arg1 is the catalog type that was saved. When the store flag is set, type 1 becomes
			// 6 and any other type becomes 5; for example, a saved type 0 is reloaded as 5.
			int cat = msg.arg1;
			
			if (msg.obj != null) { 
				Object[] params = (Object[]) msg.obj;
				boolean dealWithStorekit = (Boolean) params[0];
				String userId = (String) params[1];
				if (dealWithStorekit) {
					if (cat == 1) {
						cat = 6;
					} else {
						cat = 5;
					}
				}
				_getCatalog(cat, mPubId, userId);
			}
			
			// The listener gets the finished notification even when obj is null, in which case cat
			// is the raw arg1.
			onRequestCatalogFinished(cat);
		} break;
			
		case 105:{
			Log.d(getClass().getName(), "User is saved");
			// The logoff completes only when the saved user is not auto-logged, so saves made
			// during login never call logOffFinished. IMRequestDLYPhenix setups never complete
			// logoff here.
			if (msg.obj != null && !(mRequest instanceof IMRequestDLYPhenix) && "N".equals(((IMUser)((Object[]) msg.obj)[0]).getUserIsAutlog())) {
				logOffFinished();
			}
		}break;

		case 106:
			break;

		// Codes 107 and 108 are the same values that importExternalFile maps to its failure
		// results.
		case 107:
			onError(IMMError.Type.IMImportFileFailErrorCode);
			break;

		case 108:
			onError(IMMError.Type.IMImportFileExistsErrorCode);
			break;
			
		default:
			Log.w(getClass().getSimpleName(), "Request " + msg.what + " not handled");
		}	
	}

	private void _handlePurchaseSynchroFinished() {
		// The standby record is removed before saving, and the purchase is saved as
		// server-synchronized.
		mDataManager.deletePurchaseStandby(mCurrentProduct, getSynchroUser().getIdUser());
		_savePurchaseAndDownload(true);
	}
	
	private void _handleStorePurchaseFinished(Purchase purch) {
		
		// The Play purchase must match the product being bought by SKU, ignoring case; anything
		// else is reported as an unknown error.
		if( mCurrentProduct != null && mCurrentProduct.productId.equalsIgnoreCase(purch.getSku())){
			// Consumables are consumed with the store right away so they can be bought again.
			if (mCurrentProduct.productType == IMProduct.ProductType.CONSUMABLE) {
				mPlayStoreManager.consume(mCurrentProduct.productId);
			}
			
			// A receipt that cannot be parsed ends the purchase and clears mCurrentProduct.
			try {
				mCurrentProduct.setReceipt(purch);
			} catch (JSONException e) {
				e.printStackTrace();
				mCurrentProduct = null;
				onError(IMMError.Type.IMMErrorUnKnow);
				return;
			}
			
			// Server synchronization applies only when it is enabled and the current user id is
			// not "0".
			if( AppConfig.getIMSynchronizePurchases() && !getCurrentUserId().equals("0")){
				IMUser user = getSynchroUser();
				
				// The purchase is recorded as standby before the synchro request, so
				// checkStandbyPurchases can resend it at the next login if the request never
				// completes. Success arrives as message 81.
				mDataManager.savePurchaseStandby(mCurrentProduct, user.getIdUser());
				
				((IMRequestPurchase) mRequest).requestSynchroPurchaseForUser(user, mManagerCallBack, mCurrentProduct);
			} else {
				_savePurchaseAndDownload(false);
			}
		} else {
			onError(IMMError.Type.IMMErrorUnKnow);
		}
	}
	
	private void _savePurchaseAndDownload(boolean hasReceipt) {
		_saveProductPurchase(mCurrentProduct, hasReceipt);
		
		// mCurrentProduct is cleared before purchaseFinished, so the listener may start another
		// purchase from that callback.
		IMProduct purchased = mCurrentProduct;
		mCurrentProduct = null;
		
		purchaseFinished();
		
		// Automatically start downloading the purchased documents
		List<IMDocumentsBusiness> listDocs = purchased.getItemsOfType(IMDocumentsBusiness.class);
		// At most getMaxSimultaneousDownload documents start. With five purchased documents and a
		// limit of 2, only the first two download automatically.
		for (int i=0; i<listDocs.size() && i < AppConfig.getMaxSimultaneousDownload(); i++) {
			IMDocumentsBusiness doc = listDocs.get(i);
			downloadDocument(doc);
		}
	}

	private void _saveProductPurchase(IMProduct product, boolean hasReceipt) {
		String userId;
		// Consumables are unlocked for the current user, and every other product type for user
		// "0".
		if (product.productType == IMProduct.ProductType.CONSUMABLE) {
			userId = getCurrentUserId();
		} else {
			userId = "0";
		}
		mDataManager.unlockPurchaseForUser(product.getItems(), product.productId, product.getFullReceipt(), userId, product.offerRef);
		
		// Each purchased document is given the unlocking user id, reset to NotDownloaded and
		// notified so views refresh.
		for (IMDocumentsBusiness doc : product.getItemsOfType(IMDocumentsBusiness.class)) {
			doc.setHasReceipt(!hasReceipt);
			doc.setUserId(userId);
			doc.setStatus(IMDocState.Status.NotDownloaded);
			doc.docNotify();
		}
	}

	@Override
	protected void _getProductPrice(Object obj) {
		// obj must be an IMDocumentsBusiness. The SKU price is stored on the document and pushed
		// to its observers; a JSON failure leaves the price unchanged.
		if (mPlayStoreManager != null) {
			try {
				String price = mPlayStoreManager.getSkuDetails(((IMDocumentsBusiness) obj).getAndroidProductId());
				((IMDocumentsBusiness) obj).setPrice(price);
				((IMDocumentsBusiness) obj).notifyStorePrice(price);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Deprecated
	private void setBillingStatus(IMDocumentsBusiness doc, String price) {
		String userId = getCurrentUserId();
		if (!mDataManager.itemHasBeenPurchasedForUser(doc, userId)) {
			doc.setHasReceipt(false);
			doc.setStatus(IMDocState.Status.Buy);
		} else {
			doc.setHasReceipt(true);
			doc.setStatus(IMDocState.Status.NotDownloaded);
		}
		doc.setPrice(price);
		mDataManager.savePrice(doc.getAndroidProductId(), price);
	}
	/**
	 * Deletes the files of the given document.
	 */
	@Override
	protected void _deleteDocFile(IMDocument doc) {
		if (mDataManager != null && doc != null) {
			mDataManager.deleteDocFile(doc);
		}

	}

	@Override
	public synchronized IMDocument getLastDocRead(IMUser user) {
		return (mDataManager != null) ? mDataManager.getLastDocRead(user) : null;
	}

	@Override
	protected void _setLastRead(Object obj) {
		if (obj == null) return;
		IMDocument doc = (IMDocument) obj;
		// The reading user is found from the document's user id. Without a match, only the
		// document status is updated.
		IMUserBusiness usr = (IMUserBusiness) getUserById(doc.getUserId());
		if (usr != null) {
			usr.setLastDocRead(doc);
			mLastRead = new Pair<>(usr.getLastDocRead(), usr.getLastPageRead());
			// mLastRead caches the document and page held by the user, and the same pair is
			// persisted.
			mDataManager.setLastRead(doc, usr.getLastPageRead());
		}
		// Marking the document Read and persisting it happen whether or not a user was found.
		doc.setStatus(IMDocState.Status.Read);
		((IMDocumentsBusiness) obj).docNotify();
		mDataManager.setDocumentSatuts(obj, doc.getUserId());
	}

	@Override
	protected void _setLastPageRead(int pageRead, IMDocument doc) {
		IMUserBusiness usr = (IMUserBusiness) getUserById(doc.getUserId());

		// The page is kept on the user and also persisted as the document's last-read page.
		if (usr != null) usr.setLastPageRead(pageRead);
		if(doc != null){
			doc.setStatus(IMDocState.Status.Read);
			mDataManager.setDocumentSatuts(doc, doc.getUserId());
			((IMDocumentsBusiness) doc).docNotify();
			mDataManager.setLastRead(doc, pageRead);
		}
		return;
	}

	@Override
	protected void stopAllMsg() {
		// Only messages still queued are removed; work already running is not stopped here. Codes
		// that are not listed, such as 100 and 105, are still delivered.
		mHandlerManager.removeMessages(9);
		mHandlerManager.removeMessages(58);
		mHandlerManager.removeMessages(56);
		mHandlerManager.removeMessages(54);
		mHandlerManager.removeMessages(52);
		mHandlerManager.removeMessages(51);
		mHandlerManager.removeMessages(67);
		mHandlerManager.removeMessages(57);
		mHandlerManager.removeMessages(59);
		mHandlerManager.removeMessages(60);
		mHandlerManager.removeMessages(61);
		mHandlerManager.removeMessages(62);
		mHandlerManager.removeMessages(63);
		mHandlerManager.removeMessages(7);
		mHandlerManager.removeMessages(6);
		mHandlerManager.removeMessages(5);
		mHandlerManager.removeMessages(4);
		mHandlerManager.removeMessages(3);
		mHandlerManager.removeMessages(2);
		mHandlerManager.removeMessages(1);
		mHandlerManager.removeMessages(74);
		mHandlerManager.removeMessages(75);
		mHandlerManager.removeMessages(76);
		mHandlerManager.removeMessages(79);
		mHandlerManager.removeMessages(78);
		mHandlerManager.removeMessages(82);
		mHandlerManager.removeMessages(81);
		mHandlerManager.removeMessages(80);
		mHandlerManager.removeMessages(83);
		
		// The request layer and the data manager then stop their own pending work.
		mRequest.stopAllRequest();
		mDataManager.stopAllMsg();
	}

	//=============================================
	//                          Manager command
	//=============================================
	@Override
	protected void addRights(List<IMDocument> docs) {
		// Adding rights needs a synchro user; without one IMAddRightErrorBadUser is reported and
		// no request is sent.
		IMUser user = getSynchroUser();
		if (user != null) {
			mRequest.addRightForDocuments(docs, user,mManagerCallBack);
		} else {
			onError(IMMError.Type.IMAddRightErrorBadUser);
		}
	}

	@Override
	protected void _update(String docSource,String docDestination) {
		if (mNetworkStatus) {
			Log.d(getClass().getName(), "NetworkStatus true -> update ");
			// The publication scope is cleared so the rows from this update are saved and filtered
			// as a full catalog.
			mPubId = "";
			((IMRequestCatalog) mRequest).update(mUsers, mCmdUpdate, mManagerCallBack,docSource,docDestination,null);
		} else {
			
			Log.d(getClass().getName(), "NetworkStatus false -> pas d'update ");
			// Offline there is nothing to import from the server, so _getCatalog will not reroute
			// through message 66.
			needReloadImportDocFormDB = false;
			IMUser user = getUser(1);
			IMUser userImport = getSynchroUser();

			if (userImport != null) {
				mDataManager.userIsLogged(userImport);
			}

			// With mCmdUpdate 1, publication (type 1) and document (type 0) catalogs are reloaded
			// and both are sent to the listener for the mode-1 user and the synchro user.
			if (mCmdUpdate == 1) {
				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), 1);
				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), 0);
				if (user != null) {
					onGetCatalogFinished(mDataManager.getCatalog(1, user.getIdUser()), 1, user.getIdUser());
					onGetCatalogFinished(mDataManager.getCatalog(0, user.getIdUser()), 1, user.getIdUser());
				}
				if (userImport != null) {
					onGetCatalogFinished(mDataManager.getCatalog(1, userImport.getIdUser()), 1, userImport.getIdUser());
					onGetCatalogFinished(mDataManager.getCatalog(0, userImport.getIdUser()), 1, userImport.getIdUser());
				}
			} else {
				// Otherwise only document catalogs are reloaded, and a synchro user with an empty
				// id gets no notification.
				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), 0);
				if (user != null) {
					onGetCatalogFinished(mDataManager.getCatalog(0, user.getIdUser()), 0, user.getIdUser());
				}
				if (userImport != null && !userImport.getIdUser().isEmpty()) {
					onGetCatalogFinished(mDataManager.getCatalog(0, userImport.getIdUser()), 0, userImport.getIdUser());
				}
			}
		}
	}
	
	@Override
	public void requestCatalog (int catalogType) {
		mCatalogtype = catalogType;
		IMUser user = getSynchroUser();
		
		// Types 4, 5 and 6 are requested for the mode-1 user instead of the synchro user.
		if (catalogType == 5 || catalogType == 6 || catalogType == 4 ) {
			user = getUser(1) ;
		}
		
		if (mNetworkStatus) {
			// A general catalog request drops any publication scope left by
			// requestCatalogForPublication.
			mPubId = "";
			((IMRequestCatalog) mRequest).requestCatalog(user, catalogType, mManagerCallBack,null,null,null);
		} else {
			Log.d(getClass().getName(), "Networkstatus  false pas d'update on récupère le catalogue en mémoire");
			// Offline, the catalog held in the data manager is returned through the same finished
			// path.
			onGetCatalogFinished(mDataManager.getCatalog(mCatalogtype, user.getIdUser()), mCatalogtype, user.getIdUser());
		}
	}

	@Override
	public void requestStoreCatalog(String pubId) {
		mCatalogtype = 2;
		if (mNetworkStatus) {
			((IMRequestCatalog) mRequest).requestStoreCatalog(getUser(1), mCmdUpdate, mManagerCallBack,null,null,null);
		} else {
			Log.d(getClass().getName(), "request Store catalog error networkstatus  false pas d'update ");
			onError("mettre un vrai message", "Erreur");
		}
	}

	@Override
	public void requestCatalogForPublication (int catalogType, String publication) {
		mCatalogtype = catalogType;
		// Setting mPubId makes saveCatalog store the rows as list type 2 and makes _getCatalog
		// filter by this publication.
		mPubId = publication;
		
		if (mNetworkStatus) {
			IMUser user = getSynchroUser();
			// Falls back to the mode-1 user when there is no synchro user.
			if (user == null) {
				user = getUser(1);
			}
			((IMRequestCatalog) mRequest).requestCatalogForPublication(user, catalogType, publication, new ManagerCallBack(), null);
		} else {
			Log.d(getClass().getName(), "Networkstatus false pas d'update on récupère le catalogue en mémoire");
			IMUser user = getSynchroUser();
			if (user == null) {
				user = getUser(1);
			}
			onGetCatalogFinished(mDataManager.getCatalog(mCatalogtype, user.getIdUser()), mCatalogtype, user.getIdUser());
		}		
	}
	
	@Override
	public void downloadDocument(Object doc) {
		IMUser user = getUserById(((IMDocument) doc).getUserId());
		IMUser userSynchro = getSynchroUser();
		
		// Crediting is checked against the synchro user even when the download runs for the
		// document's own user.
		if (userSynchro != null) {
			((IMDocumentsBusiness) doc).checkWillBeCredited(userSynchro.getIdUser());
		}
		((IMRequestDownloader) mRequest).sendOjd((IMDocument) doc);
		// sendOjd is called before the download, and each download gets its own callback instance.
		mRequest.downloadDocument(doc, user,new ManagerCallBack());
	}
	
	@Override
	public void downloadWithExternalUser(Object doc) {
		//choix de l'utilisateur
		IMDocument Imdoc = (IMDocument)doc;
		IMUser user = getUserById(Imdoc.getUserId());
		
		// A document with no known user, or with a mode-1 user, is downloaded for the synchro user
		// instead.
		if (user == null || user.getIntMode() == 1) {
			user = getSynchroUser();
		}

		// An empty user id fails the document with IMMErrorTypeUserNoCurrent instead of starting a
		// request.
		if (user != null && !user.getIdUser().isEmpty()) {
			IMUser userSynchro = getSynchroUser();
			if (userSynchro != null) {
				((IMDocumentsBusiness) doc).checkWillBeCredited(userSynchro.getIdUser());
			}
			((IMRequestDownloader) mRequest).sendOjd((IMDocument) doc);
			mRequest.downloadDocument(doc, user,new ManagerCallBack());
		} else {
			((IMDocumentsBusiness)doc).donwloadError(IMMError.Type.IMMErrorTypeUserNoCurrent);
		}
	}

	@Override
	protected void _downloadDocumentPause(Object doc) {
		IMUser user = getUserById(((IMDocument) doc).getUserId());		
		mRequest.downloadDocumentPause(doc, user);
		// The new document status is persisted after the pause.
		mDataManager.setDocumentSatuts(doc, ((IMDocument) doc).getUserId());
	}
	
	@Override
	public void downloadDocumentCancel(Object doc) {
		// Cancel pauses the download first, then deletes the document's files.
		downloadDocumentPause(doc);
		deleteDocFile((IMDocument)doc);
	}
	
	@Override
	public void updateDocument(Object doc) {
		((IMRequestDownloader) mRequest).renameFileToNoDrm((IMDocument)doc);
		// The existing file is renamed through the downloader before the document downloads again.
		downloadDocument(doc);
	}

	@Override
	public void buyDocument(Object object, Activity activity) {
		IMDocument doc = (IMDocument) object;
		
		// Buying a document buys its default product from the data manager.
		IMProduct product = getDefaultProduct(doc);
		buyProduct(product, activity);

	}
	
	@Override
	public boolean buyProduct(IMProduct product, Activity activity) {
		// Only one purchase can run at a time.
		if( mCurrentProduct != null){
			onError(IMMError.Type.IMMErrorTypeAlreadyPurchasing);
			return false;
		}
		
		// Products whose items fail the data manager's check are refused before any billing state
		// is set.
		if (!checkItems(product)) {
			return false;
		}

		if (mPlayStoreManager != null) {

			mCurrentProduct = product;

			mPlayStoreManager.setActivity(activity);

			List<IMProduct> listProd = mDataManager.getPurchasesStandbyList(getCurrentUserId());
			// If this product is already waiting in standby for the user, it is only
			// resynchronized (message 79), because the store purchase already happened.
			if( AppConfig.getIMSynchronizePurchases() && !getCurrentUserId().equals("0") && listProd.contains(mCurrentProduct)){
				IMProduct item = listProd.get(listProd.indexOf(mCurrentProduct));	

				Message msg = mHandlerManager.obtainMessage(79, item);
				mHandlerManager.sendMessage(msg);				
			} else if( AppConfig.getIMSynchronizePurchases() && AppConfig.getIMPreparePurchases() && !getCurrentUserId().equals("0")){
				Message msg = mHandlerManager.obtainMessage(78, mCurrentProduct);
				mHandlerManager.sendMessage(msg);				
			} else {
				mPlayStoreManager.purchase(mCurrentProduct.productId);
			}

			// true means the flow started, not that it succeeded; without a billing manager the
			// result is false.
			return true;
		} else {
			return false;
		}
	}
	
	private boolean checkItems(IMProduct product) {
		return mDataManager.checkItems(product);
	}

	@Override
	public String directGetProductPrice(String productId) {
		String price = null;
		
		// Returns null when there is no billing manager or the SKU details cannot be parsed.
		if (mPlayStoreManager != null) {
			try {
				price = mPlayStoreManager.getSkuDetails(productId);
			} catch (JSONException e) {
				e.printStackTrace();
				price = null;
			}
		} else {
			price = null;
		}
		
		return price;
	}

	@Override
	public void restoreInAppPurchase() {
	
		if (mPlayStoreManager != null) {
			Bundle ownedItems = mPlayStoreManager.getPurchases();

			// The bundle follows the Play in-app billing format, where RESPONSE_CODE 0 means
			// success.
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<?> ownedSkus =
						ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<?>  purchaseDataList =
						ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			
				// The SKU and purchase-data lists are read in parallel by index.
				if (purchaseDataList != null && ownedSkus != null) {
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = (String) purchaseDataList.get(i);
						String productId = (String) ownedSkus.get(i);
						IMProduct.ProductType type = mDataManager.getProductType(productId);

						// Consumables are skipped because they are not restored as ownership.
						if( productId != null && 
								type != IMProduct.ProductType.CONSUMABLE){	
							// Items come from the document catalog of user "0".
							Object[] items = mDataManager.getCatalog(0, "0").getObjectForProductId(productId);
							// A SKU that matches nothing is skipped, and so is one matching
							// several items when its product type is unknown.
							if (items.length == 0 || (items.length > 1 && type == null )) {
								continue;
							}
							
							// Restored purchases are unlocked for the current user, and each
							// matching document becomes NotDownloaded with a receipt.
							String userid = getCurrentUserId();
							mDataManager.unlockPurchaseForUser(Arrays.asList(items), productId, purchaseData, userid,null);
							for (int itemIndex=0;itemIndex<items.length;itemIndex++) {
								if (items[itemIndex] instanceof IMDocumentsBusiness) {
									IMDocumentsBusiness doc = (IMDocumentsBusiness)items[itemIndex];
									doc.setHasReceipt(true);
									doc.setStatus(IMDocState.Status.NotDownloaded);
									doc.docNotify();										
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void consumeItems(String productId) {
		
		if (mPlayStoreManager != null) {
			mPlayStoreManager.consume(productId);
		}
	}

	@Override
	public IMProduct getDefaultProduct(IMDocument doc) {
		return mDataManager.getDefaultProduct(doc);
	}

	@Override
	public List<IMProduct> getAllRelatedProducts(IMDocument doc, List<IMDocument> docs) {
		return mDataManager.getAllRelatedProducts(doc, docs);
	}

	@Override
	public PreImportResult importExternalFile(String externalFilePath, String dstFolder, String dstFileName, Calendar creationDate, ImportProgressListener listener) {
		// Imports are refused up front when disabled in AppConfig.
		if (!AppConfig.getIMMImportsEnabled()) {
			return PreImportResult.FAILURE_RESTRICTED;
		}

		IntermediateListener intermediate = new IntermediateListener(listener);
		// The caller's listener is wrapped so that a finished import also triggers an update. The
		// language is passed as "fr".
		int res = mDataManager.importExternalDoc(externalFilePath, dstFolder, dstFileName, "fr", creationDate, intermediate, new ManagerCallBack());
		// 107 means the source is missing and 108 means the destination exists; any other code
		// means the import was launched.
		if(res == 107){
			return PreImportResult.FAILURE_NO_SRC;
		} else if(res == 108){
			return PreImportResult.FAILURE_DST_EXISTS;
		}
		else{
			return PreImportResult.LAUNCHED_IMPORT;
		}
	}
	
	@Override
	public boolean editImport(IMDocument doc, String name,String description, Calendar expiracy, SuccessListener listener) {
		if (!AppConfig.getIMMImportsEnabled()) {
			return false;
		}
		
		// Returns true as soon as the edit is handed over; the listener reports the outcome.
		mDataManager.editImport(doc, name, description, expiracy, listener);
		
		return true;
	}

	@Override
	protected void downloadDocument(Object obj, int flag) {
		IMUser user = getUserById(((IMDocument) obj).getUserId());
		IMUser synchroUser = getSynchroUser();
		
		if (synchroUser != null) {
			((IMDocumentsBusiness) obj).checkWillBeCredited(synchroUser.getIdUser());
		}
		// Unlike the public downloadDocument, this path passes a flag, uses the shared callback
		// and does not call sendOjd.
		mRequest.downloadDocument(obj, user,mManagerCallBack,flag);
	}

	@Override
	public void downloadFinished(Object obj) {
		if (!objectIsIMDocument(obj)) {
			try {
				throw new Exception("l'object n'est pas un object IMDocument ou IMDocumentPhenix");
			} catch (Exception e) {
				Log.e(getClass().getName(), "DownloadFinished", e);
			}
		}
		// The document is marked downloaded in memory before its status is persisted.
		IMDocumentsBusiness epdoc = (IMDocumentsBusiness) obj;
		epdoc.setIsDownloaded(true);
		epdoc.setStatus(IMDocState.Status.Downloaded);

		if(this.mDataManager != null){
			//Phenix
			IMUser userSynchro = getSynchroUser();
			// IMRequestDLYPhenix setups also record the download against the synchro user.
			if  (mRequest instanceof IMRequestDLYPhenix && userSynchro != null && !userSynchro.getIdUser().isEmpty()){
				Log.d(getClass().getName(), "downloadFinished"+userSynchro.getIdUser());
				this.mDataManager.saveDownloadedDocumentForPhenixUserSynchro(userSynchro.getIdUser(), (IMDocument) obj);
			}

			this.mDataManager.setDocumentSatuts(obj, ((IMDocument)obj).getUserId());
			this.mDataManager.setDocumentDownloaded(obj);
			// DRM details are read only with an IMRequestDLY request.
			if(mRequest instanceof IMRequestDLY){
				String path = ((IMDocument)obj).getDocFile().getAbsolutePath();

				String d =null;
				boolean valid= true;
				byte[] bytes;
				// The end date comes from the native core as UTF-8 bytes; a null or empty result
				// leaves the date null.
				try {
					bytes = JNICore.getEndDate(((IMDocument)obj).getDocFile().getAbsolutePath());
					if (bytes != null && bytes.length > 0) {
						d = new String(bytes,"UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(getClass().getName(), "drm end date ", e);
				}
				
				// Validity is checked only when an end date exists; otherwise the document stays
				// valid.
				if(d != null){
					valid = JNICore.checkEndDate(((IMDocumentsBusiness)obj).getDocFile().getAbsolutePath());
				}
				
				((IMDocumentsBusiness)obj).setDrmEndDate(d);
				((IMDocumentsBusiness)obj).setDrmValidity(valid);
				// The date and validity are persisted by document id and user.
				this.mDataManager.saveDrmInfos(((IMDocumentsBusiness)obj).getDlysDocId(), ((IMDocumentsBusiness)obj).getUserId(), d, valid);
			}
		}
	}
	
	//================
	//REQUEST LISTENER
	//===============
	@Override
	public void onRequestCatalogStarted(int type) {
		Log.d(getClass().getName(), "onStartGetCattalog");

	}
	
	@Override
	protected void saveCatalog(List<ContentValues> listCatalog, int listType, String userId, JSONObject imm, boolean mayConvertDocuments) {
		
		// Any list type other than 1 is stored as 0; for example, type 5 becomes 0.
		if (listType != 1) listType = 0;
		
		if (mNetworkStatus) {
			// Catalogs are saved only while online. A null request list is reported as a badly
			// formed server JSON.
			if (mRequest.getlist() == null) {
				onError(IMMError.Type.IMMErrorTypeServerBadFormedJsonCode);
				return;
			}
			
			// While a publication is in scope, document rows go to list type 2 rather than 0.
			if (mPubId != null && !"".equals(mPubId) && listType != 1) {
				mDataManager.setCatalog(listCatalog, 2, userId, mManagerCallBack, imm, mayConvertDocuments);
			} else {
				mDataManager.setCatalog(listCatalog, listType, userId, mManagerCallBack, imm, mayConvertDocuments);
			}
		}
	}

	@Override
	public void onRequestCatalogFinished(int type) {
		mListener.onRequestCatalogFinished(type);

	}

	@Override
	public void onSuccessLogin(String sucessLoginRESPONSE, String error) {
		IMUser user = getSynchroUser();
		// The first argument names the field returned by login ("idSession" or "idUser"), and the
		// second carries its value. Either way the user is saved with autolog on.
		if (user != null && "idSession".equals(sucessLoginRESPONSE)) {
			user.setIdSession(error);
			((IMUserBusiness) user).setUserIsAutlog(true);
			mDataManager.saveUser(user,mManagerCallBack);
		} else if (user !=  null && "idUser".equals(sucessLoginRESPONSE)) {
			user.setIdUser(error);
			((IMUserBusiness) user).setUserIsAutlog(true);
			mDataManager.saveUser(user,mManagerCallBack);
		}

	}

	@Override
	public void loginFinished() {
		IMUser user = getSynchroUser();
		if (user != null) {
			((IMUserBusiness) user).setUserIsAutlog(true);
			mDataManager.saveUser(user, mManagerCallBack);
			Log.d(getClass().getName(), "loginFinished");
			mListener.loginFinished();
			// Once login completes, purchases left in standby are resent to the server.
			checkStandbyPurchases(user);
		} else {
			Log.d(getClass().getName(), "loginFinished ! no user");
		}
	}
	
	private void checkStandbyPurchases(IMUser user) {
		List<IMProduct> list = mDataManager.getPurchasesStandbyList(user.getIdUser());
		// The pool takes items out of the list it is given as it works through them.
		ResyncPurchasePool pool = new ResyncPurchasePool(list, user);

		pool.launch();
	}

	/**
	 * Resends standby purchases one at a time: each callback finishes the current product and
	 * starts the next, until the list is empty.
	 */
	private class ResyncPurchasePool implements IMCallback {
		private final List<IMProduct> mProducts;
		private final IMUser mUser;
		/**
		 * Product whose synchro request is currently outstanding.
		 */
		private IMProduct mCurrentResyncing;

		public ResyncPurchasePool(List<IMProduct> listToResync, IMUser user) {
			mProducts = listToResync;
			mUser = user;
		}

		public void launch() {
			resyncNext();
		}

		private void resyncNext() {
			// Removing from the front means each product is sent only once per pool.
			if (mProducts.size() > 0) {
				mCurrentResyncing = mProducts.remove(0);
				((IMRequestPurchase) mRequest).requestSynchroPurchaseForUser(mUser, this, mCurrentResyncing);
			}
		}

		@Override
		public void doExecute(int status, int type) {
			// A completed synchro saves the product and removes its standby record.
			handleResyncPurchaseFinished(mUser, mCurrentResyncing);
			resyncNext();
		}

		@Override
		public void doExecuteWithParam(int status, int type, Object... param) {
			handleResyncPurchaseFinished(mUser, mCurrentResyncing);
			resyncNext();
		}

		@Override
		public void doExecuteDirectWithParam(int status, int type, Object... param) {
			// The direct (error) callback moves on without saving, so the standby record remains
			// for the next login.
			resyncNext();
		}
		
		private void handleResyncPurchaseFinished(final IMUser user, final IMProduct product) {
			// The user and product are passed as parameters because mCurrentResyncing changes
			// before the posted work runs. Posting keeps the save on the handler thread.
			mHandlerManager.post(new Runnable() {
				@Override
				public void run() {
					_saveProductPurchase(product, true);
					mDataManager.deletePurchaseStandby(product, user.getIdUser());
				}
			});
		}
	}
	
	@Override
	public void logOffFinished() {
		IMUser user = getSynchroUser();
		// The user is cleared and its id emptied, except with IMRequestDLYPhenix.
		if (user != null && !(mRequest instanceof IMRequestDLYPhenix)) {
			((IMUserBusiness) user).clear();
			user.setIdUser("");
		}
		if (mListener != null) mListener.logOffFinished();
	}

	@Override
	public void purchaseFinished() {
		if(mListener != null) mListener.purchaseFinished();
	}

	@Override
	protected void _getCatalog(int flag,String pubid,String userId) {
		IMCatalog catalog = null;
		mPubId = pubid;
		IMPublicationBusiness pub = null;
		int cat = flag;
		// Flags 1 and 6 read catalog type 1; every other flag reads type 0. For example, flag 5
		// reads type 0 and then filters it with 5.
		if (cat == 1 || cat == 6) cat = 1;
		else cat = 0;
		
		catalog = mDataManager.getCatalog(cat, userId);
		
		switch (flag) {
		case 0:
		case 2:{
			if (catalog != null) {
				try {
					// While imported documents still need reloading, the work is rerouted through
					// message 66, which reloads and calls back here. This call returns without
					// notifying the listener.
					if(needReloadImportDocFormDB){
						Message msgCat = mHandlerManager.obtainMessage(66, flag, 0);
						mHandlerManager.sendMessage(msgCat);
						return;
					}
					
					catalog.filter(1);
				} catch (Exception e) {
					Log.d(getClass().getName(), Arrays.toString(e.getStackTrace()));
				}
				if(mPubId != null && !"".equals(mPubId)){
					IMCatalog pubCatalog = mDataManager.getCatalog(1, userId);
					if (pubCatalog != null) {
						IMCatalogPublications cd = (IMCatalogPublications) pubCatalog;
						if(!cd._listPub.isEmpty()){
							// An unknown publication id falls back to the first publication.
							int index = pubCatalog._index.indexOf(mPubId);
							if(index == -1) index = 0;
							pub = (IMPublicationBusiness) cd._listPub.get(index);
							
							// A publication flagged for update gets its documents reloaded from
							// the database and, when online, requested again.
							if(pub!= null && pub._needUpdate){
								mDataManager.reloadCatalogDocumentForPublicationFromDB(getUsersIdForRequest(),mPubId);
								if(mNetworkStatus){
									// récuperer les documents de la publication dans une nouvelle requete
									IMUser user = getSynchroUser();
									((IMRequestCatalog) mRequest).requestCatalogForPublication(user,0,pub.getIdPublication(),mManagerCallBack,null);
								}
							}
						}
					}
					// With a publication in scope the catalog is filtered to it; otherwise it is
					// sorted with 16.
					List<String> l = new ArrayList<String>();
					l.add(mPubId);
					catalog.filterByPubId(l);	
				}else {
					catalog.sort(16);
				}
			}
		}break;

		case 1:
		case 6:{
			// Publication catalogs are sorted with 8.
			if(catalog != null) catalog.sort(8);
		}break;
		
		case 5: {
			if(catalog != null ) catalog.filter(5);
		}break;

		case 7: {
			if(catalog != null ) catalog.filter(2);
		}break;
		
		// Flag 8 uses the same import reload check as flags 0 and 2.
		case 8:{
			if(catalog != null ){
				try {
					if(needReloadImportDocFormDB){
						Message msgCat = mHandlerManager.obtainMessage(66, flag, 0);
						mHandlerManager.sendMessage(msgCat);
						return;
					}
					
					catalog.filterByPubId(null);	
					catalog.filter(15);
					catalog.sort(8);
				} catch (Exception e) {
					Log.d(getClass().getName(), Arrays.toString(e.getStackTrace()));
				}
			}
		}break;
		
		default:
			break;
		}

		// Every flag that does not return early reports its catalog through message 60, even when
		// the catalog is null.
		onGetCatalogFinished(catalog, flag, userId);
	}
	
	@Override
	public Pair<String, Integer> getLastRead(Object doc) {
		return mDataManager.getLastRead((IMDocument) doc);
	}
	
	@Override
	public void onGetCatalogFinished(IMCatalog catalog, int cat, String userId) {
		// The result is posted rather than delivered directly, so the listener receives it on the
		// handler thread.
		Object[] params = { catalog, cat, userId };
		Message msg = mHandlerManager.obtainMessage(60, params);
		mHandlerManager.sendMessage(msg);
	}

	@Override
	public void setExternalUserId(String externalUserId) {
		// The external id is kept on the mode-8 user and persisted.
		getUser(8).setIdUser(externalUserId);
		mDataManager.saveUser(getUser(8),mManagerCallBack);
	}

	@Override
	public void setExternalUserProfile(String externalUserProfil) {
		// The profile is set only in memory and is not saved.
		getUser(8).setProfile(externalUserProfil);
	}

	@Override
	public void setToken(String externalToken) {
		// The token is set on the mode-1 user.
		getUser(1).setToken(externalToken);
	}

	@Override
	public void setKeyWords(Map<String, String> keyWords) throws JSONException {
		// A null map clears the keywords by passing null.
		JSONObject json = keyWords != null ? new JSONObject(keyWords) : null;
		mRequest.setKeyWords(json);
	}

	@Override
	public void setFileIsCommon(boolean isCommon) {
		mDataManager.setFileIsCommon(isCommon);
	}

	@Override
	public void close() {
		// Requests are stopped before the manager itself stops.
		mRequest.stop();
		stop();
	}

	@Override
	public int getNumberOfDocumentDownloadsInProgress() {
		return mRequest.getNumberOfDocumentDownloadsInProgress();
	}

	@Override
	public boolean isBillingResponse(int requestCode, int resultCode, Intent data) {
		return mPlayStoreManager != null && mPlayStoreManager.isBillingResponse(requestCode, resultCode, data);
	}

	@Override
	public void setFavoritePages(int[] pages, Object doc) {
		mDataManager.setFavoritePages(pages, ((IMDocument) doc).getUserId(), ((IMDocumentsBusiness) doc).getDlysDocId());
	}

	@Override
	public int[] getFavoritePages(Object doc) {
		return mDataManager.getFavoritePages(((IMDocument) doc).getUserId(), ((IMDocumentsBusiness) doc).getDlysDocId());
	}

	@Override
	public int getQuotaOfDownload() {
		// A quota is computed only for IMRequestDLYPaw requests; other request types return 0.
		if (mRequest instanceof IMRequestDLYPaw) {
			IMRequestDownloader downloader = (IMRequestDownloader) mRequest;
			// The quota is the first number found in the device authorization string
			Matcher matcher = Pattern.compile("\\d+").matcher(downloader.mSite.getNdDeviceAuth());
			// The quota is the first run of digits in the device authorization string, or 0 when
			// there is none.
			int quota = matcher.find() ? Integer.parseInt(matcher.group()) : 0;
			int pending = downloader.mListDownload != null ? downloader.mListDownload.size() : 0;
			// Active and queued downloads are subtracted. For example, a quota of 12 with 3
			// current and 2 pending gives 7; the result can go below zero.
			return quota - downloader.mSite.getCurrentDownload() - pending;
		}
		return 0;
	}

	public void onError(String title, String msg) {
	}

	@Override
	public void onError(IMMError.Type type) {
		IMUser user = getSynchroUser();
		
		// A bad session clears the stored session id so the next login obtains a new one.
		if( user != null && type == IMMError.Type.IMMErrorTypeServerUserBadSession){
			user.setIdSession("");
		}
		mListener.onError(type);
		// The request update state is reset after every reported error.
		mRequest.resetUpdate();
	}
	
	/**
	 * Bridges request and data callbacks to the handler: the callback flag becomes msg.what and
	 * the status becomes arg1.
	 */
	class ManagerCallBack implements IMCallback {   

		@Override
		public void doExecute(int status, int flag) {
			Message msg = mHandlerManager.obtainMessage(flag, status, 0);
			mHandlerManager.sendMessage(msg);
		}

		@Override
		public void doExecuteWithParam(int status, int flag, Object... args) {

			// The varargs array becomes msg.obj, which is why handler cases cast it to Object[].
			Message msg = mHandlerManager.obtainMessage(flag, status, 0, args);
			mHandlerManager.sendMessage(msg);
		}

		@Override
		public void doExecuteDirectWithParam(int status, int flag, Object... args) {
			// Runs on the caller's thread without posting, so these reactions happen before any
			// queued message is handled.
			switch (flag) {
				case 54:
					switch ((IMMError.Type) args[0]) {
						// A bad-session error reopens autoLog so it may send another login.
						case IMMErrorTypeServerUserBadSession:
							mLoginrequestIsRun = false;
							break;
						// An already-owned consumable continues as a finished purchase and reports
						// no error. A non-consumable falls through to clear the purchase.
						case IMMErrorTypePlayStoreAlreadyOwned:
							if (mCurrentProduct.isConsumable()) {
								Purchase purch = (Purchase) args[1];
								_handleStorePurchaseFinished(purch);
								return;
							}
						case IMMErrorTypePlayStore:
						case IMMErrorTypePreparePurchase:
						case IMMErrorTypeSynchronizePurchase:
							mCurrentProduct = null;
							break;
						default:
					}
					onError((IMMError.Type) args[0]);
					break;
				default:
					// With an IMRequestDLYPaw request, flag 58 updates download rights from the
					// IMSite in args[0].
					if (flag == 58 &&
							mRequest instanceof IMRequestDLYPaw) {
						((IMDataManagerPaw) mDataManager).updateDownloadRigth((IMSite)args[0]);
					}
			}
		}
	};
	
	/**
	 * Forwards import events to the caller's listener, adding manager-side work where needed.
	 */
	private class IntermediateListener implements ImportProgressListener {
		private ImportProgressListener mWrappedListener;
		
		public IntermediateListener(ImportProgressListener listener) {
			mWrappedListener = listener;
		}
		
		@Override
		public void onImportStarted(String importPath) {
			mWrappedListener.onImportStarted(importPath);
		}
		
		@Override
		public void onImportFinished() {
			// update() starts before the caller hears of the finish, so the catalog refresh is
			// already underway.
			IMManager.this.update();
			mWrappedListener.onImportFinished();
		}

		@Override
		public void onImportFailed(Exception ex) {
			mWrappedListener.onImportFailed(ex);
		}
	}

}
