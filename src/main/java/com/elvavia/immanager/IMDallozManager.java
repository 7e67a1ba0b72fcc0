/*
 * Coordinates catalog, login, download, reading-state and in-app billing work by routing it
 * through the message handler held in mHandlerManager. Public calls and the asynchronous results
 * of the request layer and the data manager are posted as numbered messages, and
 * managerControllerCallback hands each code to one step, so results from several sources are
 * handled one at a time on the handler's thread. The network flag decides whether a catalog comes
 * from a server request or from the data manager's stored copy. Either path ends in
 * onGetCatalogFinished, which posts code 60 so the listener is called from the handler. The
 * current publication id, catalog type and login-in-progress flag are shared between these steps.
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
import android.widget.Toast;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocType;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMSite;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMRequest.IMRequest;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class is a container for IMRequest and IMDataManager. This one handles concurrency problem requests and DB.
 *
 */
class IMDallozManager extends AbstractIMManager implements ManagerListener, LoginListener {

	IMDallozManager(Context context, Object request, Object dataManager, int userMode, String billKey) throws Exception {

		super(context);

		mLastUserMode = userMode;
		// Both user modes start from the constructor's value.
		mFirstUserMode = mLastUserMode;

		// Users must exist before the getUser(1) check below reads them.
		initUsers(userMode, device);
		mRequest = (IMRequest) request;
		mDataManager = (IMDataManager) dataManager;

		mDataManager.setDeviceSignature(device.getDeviceSignature());
		// Registers this manager so the data manager's callbacks come back to the methods of this
		// class.
		mDataManager.setListeners(this);

		mDataManager.setFileIsCommon(AppConfig.getDocumentsAreCommon());
		// A reload is queued only when a user is in slot 1; message 65 later reloads every user's
		// catalogs from the DB with type -1.
		if(getUser(1) != null) {
			// reload the catalogs of the logged users from the DB
			Message msg = mHandlerManager.obtainMessage(65);
			mHandlerManager.sendMessage(msg);
		}


		// The callback turns results from the request layer, the data manager and billing into
		// handler messages, so it must exist before the billing manager that receives it.
		mManagerCallBack = new ManagerCallBack();

		// The billing manager is created only when billing is enabled in the app config; every
		// billing method below checks it for null.
		if (AppConfig.getIMBilling()) {
			mPlayStoreManager = new IMPlayStoreBillingManager(mAppContext, billKey, mManagerCallBack);
		}

		mManagerCallBack = new ManagerCallBack();

		if (AppConfig.getIMBilling()) {
			mPlayStoreManager = new IMPlayStoreBillingManager(mAppContext, billKey, mManagerCallBack);
		}

	}


	@Override
	protected void notifyNetwork() {
		mRequest.setNetwork(mNetworkStatus);
	}


	@Override
	protected void _update(String idDoc, String rubrique) {
		// Online, an update request is sent for all users with a single DOCTYPE = BOOK filter.
		// Offline, the stored catalogs are reloaded from the DB and reported as if a request had
		// finished.
		if(mNetworkStatus) {
			// Clearing the publication id makes saveCatalog store the answer under the requested
			// type instead of type 2.
			mPubId = "";
			JSONArray tabJSON = new JSONArray();
			JSONObject jObj = new JSONObject();

			try {
				// The filter array holds one object, {"key":"DOCTYPE","values":"BOOK"}, at index
				// 0.
				jObj.put("key", "DOCTYPE");
				jObj.put("values", IMDocType.BOOK.name());
				tabJSON.put(0, jObj);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			((IMRequestCatalog) mRequest).update(mUsers,2 ,mManagerCallBack,idDoc,rubrique,tabJSON);
		} else {
            Log.d(getClass().getName(), "Networkstatus  false pas d'update ");
			needReloadImportDocFormDB = false;
			IMUser synchroUser = getSynchroUser();
			// The return value is not used here.
			mDataManager.userIsLogged(synchroUser);
			// When mCmdUpdate is 1, catalogs 1 and 0 are both reloaded and both reported;
			// otherwise only catalog 0 is.
			if(mCmdUpdate == 1) {

				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), 1);
				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), 0);
				if(synchroUser != null) {
					onGetCatalogFinished(mDataManager.getCatalog(1, synchroUser.getIdUser()),1,synchroUser.getIdUser());
					onGetCatalogFinished(mDataManager.getCatalog(0, synchroUser.getIdUser()),1,synchroUser.getIdUser());
				}
			} else {

				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), 0);
				if(synchroUser != null) {
					onGetCatalogFinished(mDataManager.getCatalog(0, synchroUser.getIdUser()),0,synchroUser.getIdUser());
				}
			}
		}
	}

	@Override
	public void requestCatalog(int catalogType) {
		mCatalogtype = catalogType;
		IMUser user_ = getSynchroUser();

        // Types 4, 5 and 6 are requested for the user in slot 1 instead of the synchro user.
        if(catalogType == 5 || catalogType == 6  || catalogType == 4) {
			user_ = getUser(1);
		}

		if(mNetworkStatus) {
			mPubId = "";
			((IMRequestCatalog) mRequest).requestCatalog(user_,catalogType, mManagerCallBack,null,null,null);
		} else {
            // The offline branch dereferences user_, so a user must exist for that catalog type.
            Log.d(getClass().getName(), "Networkstatus  false pas d'update on r\u00e9cup\u00e8re le catalogue en m\u00e9moire");
			onGetCatalogFinished(mDataManager.getCatalog(mCatalogtype, user_.getIdUser()),mCatalogtype,user_.getIdUser());
		}
	}

	@Override
	public void requestStoreCatalog(String caCurrency) {

		// Store catalogs always use type 2 and the user in slot 1.
		mCatalogtype = 2;
		IMUser user_ = getUser(1);

		if(mNetworkStatus && user_ != null) {
			((IMRequestCatalog) mRequest).requestStoreCatalog(user_, mCatalogtype, mManagerCallBack,null,null,null);
		} else {
			// When offline or without a user, nothing is requested and only a log line is written;
			// the listener gets no callback.
			if(user_ == null)
                Log.d(getClass().getName(), "request store catalog error user is null");
            Log.d(getClass().getName(), "request store catalog networkstatus  : " + mNetworkStatus);
		}
	}

	@Override
	public void requestCatalogForPublication(int catalogType, String publiId) {

		mCatalogtype = catalogType;
		// Keeping the publication id makes the saved answer go to catalog type 2 and makes
		// _getCatalog filter on it.
		mPubId = publiId;

		if(mNetworkStatus) {
			((IMRequestCatalog) mRequest).requestCatalogForPublication(getSynchroUser(), catalogType, publiId, new ManagerCallBack(),null);
		} else {		
            Log.d(getClass().getName(), "Networkstatus false pas d'update on r\u00e9cup\u00e8re le catalogue en m\u00e9moire");
			onGetCatalogFinished(mDataManager.getCatalog(mCatalogtype, getSynchroUser().getIdUser()),mCatalogtype,getSynchroUser().getIdUser());
		}
	}

	@Override
	protected void saveCatalog(List<ContentValues> values, int catalogtype, String idUser, JSONObject jsonObj, boolean forBilling) {

		// Any type other than 1 is saved as 0. For example, type 5 with mPubId "p1" is stored as
		// type 2, and type 1 is stored as 1 whatever the publication id.
		int catalogType = 0;

		if(catalogtype == 1) {
			catalogType = 1;
		}

		// Offline nothing is saved, so no "catalog saved" message (100) follows.
		if(mNetworkStatus) {
			// A missing parsed list means the server answer could not be read; the error is
			// reported and nothing is stored.
			if(mRequest.getlist() == null) {
				onError(IMMError.Type.IMMErrorTypeServerBadFormedJsonCode);
				return;
			}

			if(mPubId != null && !mPubId.equals("") && catalogType!= 1) {
				mDataManager.setCatalog(values, 2, idUser, mManagerCallBack,jsonObj,forBilling);
			} else {
				mDataManager.setCatalog(values, catalogType, idUser, mManagerCallBack,jsonObj,forBilling);
			}
		}

	}

	/**
	 * The parameter mCatalogtype shadows the field of the same name; the field is not changed
	 * here. Types 1 and 6 read stored catalog 1 and every other type reads catalog 0, then each
	 * type applies its own filter or sort before the result is posted.
	 */
	@Override
	protected void _getCatalog(int mCatalogtype, String publiId, String idUser) {

		mPubId = publiId;

		int catalogTypeTemp = 0;

        if(mCatalogtype == 1 || mCatalogtype == 6) {
			catalogTypeTemp = 1;
        }


		IMCatalog theCatalog = mDataManager.getCatalog(catalogTypeTemp,idUser);

		switch(mCatalogtype) {
			case 0:
			case 2:

				if(theCatalog != null) {
					try {
						// A failed filter is only logged; the catalog is still sorted or filtered
						// below and reported.
						theCatalog.filter(0);
					} catch (Exception e) {
                        Log.d(getClass().getName(), Arrays.toString(e.getStackTrace()));
					}

					if(mPubId != null && !mPubId.equals("") ) {

						IMCatalog businessCatalog = mDataManager.getCatalog(1,idUser);

						if(businessCatalog != null) {
							// The publication is looked up by the position of mPubId in the
							// business catalog's _index list.
							IMPublicationBusiness pub = (IMPublicationBusiness) businessCatalog.getObjectAtIndex(businessCatalog._index.indexOf(mPubId));
							// A publication flagged for update triggers a fresh request. The
							// catalog filtered here is the stored copy, and the new data arrives
							// later through message 58.
							if(pub != null && pub._needUpdate) {
								IMUser synchroUser = getSynchroUser();
								((IMRequestCatalog) mRequest).requestCatalogForPublication(synchroUser,0, pub.getIdPublication(), mManagerCallBack,null);
							}
						}

						List<String> tabTri = new ArrayList<String>();
						tabTri.add(mPubId);
						// With a publication id, only that publication's items are kept; without
						// one the whole catalog is sorted with key 16.
						theCatalog.filterByPubId(tabTri);
					} else  {
						theCatalog.sort(16);
					}
				}
				break;

			case 1:
			case 6:
				if(theCatalog != null) {
					theCatalog.sort(8);
				}
				break;

			case 5:
				if(theCatalog != null) {
					theCatalog.filter(5);
				}
				break;

			case 7:
				if(theCatalog != null) {
					theCatalog.filter(2);
				}
				break;
				
			default :
				break;
		}		

		// This is also reached when theCatalog is null, so the listener may receive a null
		// catalog.
		onGetCatalogFinished(theCatalog,mCatalogtype,idUser);
	}

	/**
	 * Returns whether the data manager reports the synchro user as logged. mLoginrequestIsRun lets
	 * only one automatic login start; it is set back to false only on a bad-session error in
	 * ManagerCallBack.
	 */
	@Override
	public boolean autoLog() {
		IMUser synchroUser = getSynchroUser();
		boolean isLogged = false;

		if(synchroUser != null) {

			isLogged = mDataManager.userIsLogged(synchroUser);

			if(isLogged && !mLoginrequestIsRun) {
				mLoginrequestIsRun = true;
				loginOrAutolog(synchroUser.getLogin(),synchroUser.getPassword(),true);
			}
		}
		return isLogged;
	}

	@Override
	protected void _login(String login, String password, Boolean autolog) {

		// The credentials are stored on the synchro user before any branch, so they persist
		// whether or not the request succeeds.
		IMUser synchroUser = getSynchroUser();
        if(synchroUser != null) {

			try {
				synchroUser.setLogin(login);
				synchroUser.setPassword(password);

				if (mNetworkStatus) {
					((IMRequestAuth) mRequest).login(mUsers.get(0), mManagerCallBack);

				} else {

					// Offline, an automatic login completes locally only if the stored flag is
					// "Y"; an explicit login reports an unknown error; an automatic login without
					// the flag does nothing.
					if("Y".equals(mUsers.get(0).getUserIsAutlog()) && autolog) {
						loginFinished();
					} else if(!autolog) {
						onError(IMMError.Type.IMMErrorUnKnow);
					}
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        // Reached when there is no synchro user or when setting credentials or sending the request
        // threw.
        Log.d(getClass().getName(),"Login error........");
	}

	@Override
	protected void _logoff() {

		IMUser synchroUser = getSynchroUser();

		if(synchroUser != null) {

			IMUserBusiness userToSave = (IMUserBusiness) synchroUser;

			// The autolog flag is cleared and the save is issued before clear(). logOffFinished
			// comes later, from message 105, once the saved user reads "N".
			userToSave.setUserIsAutlog(false);
			mDataManager.saveUser(synchroUser, mManagerCallBack);

			userToSave.clear();
			mDataManager.cleanCatalog();
			// Drops queued messages and stops running requests so no late result refills the
			// cleared catalog.
			stopAllMsg();
		}
	}

	@Override
	public void close() {
		mRequest.stop();
		this.stop();
	}

	@Override
	public void onSuccessLogin(String nameBundleKey,String value) {

		IMUser synchroUser = getSynchroUser();

		// Only the "idSession" key is handled; the session is stored and the user is saved with
		// autolog on.
		if(synchroUser != null && "idSession".equals(nameBundleKey)) {
			synchroUser.setIdSession(value);
			((IMUserBusiness) synchroUser).setUserIsAutlog(true);
			mDataManager.saveUser(synchroUser, mManagerCallBack);
		}
	}

	/**
	 * Runs on the handler. Each code expects its own msg.obj shape, and the casts below depend on
	 * it, so senders must build the object exactly as each case reads it.
	 */
	@Override
	protected void managerControllerCallback(Message msg) {

		switch (msg.what) {

			case 1: // login request
				if(msg.obj != null) {
					// A Pair carries login and password and always means autolog; otherwise obj is
					// {login, password, Boolean autolog}.
					if(msg.obj instanceof Pair) {
						Pair<String,String> loginPair = (Pair<String,String>)msg.obj;
						_login(loginPair.first, loginPair.second, true);
					} else {
						Object[] loginParams = (Object[])msg.obj;
						_login((String)loginParams[0], (String)loginParams[1], (Boolean)loginParams[2]);
					}
				}
				break;

			case 3: // update request
				// The request layer's update state is reset before every update, as in codes 68,
				// 69 and 70.
				mRequest.resetUpdate();
				_update(null,null);
				break;

			case 4:

				break;

			case 5:
				if(msg.obj != null) {
                    Log.e(getClass().getName(),"not implemented");
				}
				break;

			case 6: // set last read document
				_setLastRead(msg.obj);
				break;

			case 7: // set last read page
				if(msg.obj != null) {
					_setLastPageRead(msg.arg1,(IMDocument)msg.obj);
				}
				break;

			case 9: // download document
				if(msg.obj != null) {
					Object[] objDown = (Object[])msg.obj;
					downloadDocument(objDown[0],(Integer)objDown[1]);
				}
				break;

			case 50: // request catalog started
				if(msg.obj != null) {
					Object[] msgObj = (Object[])msg.obj;
					// A first element of 300 reports a start of type 2; any other value reports
					// type 1.
					if((Integer)msgObj[0] == 300)
						mListener.onRequestCatalogStarted(2);
					else
						mListener.onRequestCatalogStarted(1);
				}	
				break;

			case 51: // login complete
				loginFinished();
				break;

			case 52: // user logged
				if(msg.obj != null) {
					Object[] table = ((Object[])msg.obj);
					onSuccessLogin((String)table[0], (String)table[1]);
				}
				break;

			case 54: // error
				onError((IMMError.Type)((Object[])msg.obj)[0]);
				break;

			case 56: // download finished
				if(msg.obj != null) {
					downloadFinished(((Object[])msg.obj)[0]);
				}
				break;

			case 58: // catalog received, save it
				if(msg.obj != null) {
					Object[] msgObj = (Object[])msg.obj;
					// Layout: [0] request type, [1] catalog type, [2] user id, [3] rows, optional
					// [4] last-update value, optional [5] JSON object.
					String idUser = (String)msgObj[2];
					List<ContentValues> values = (List<ContentValues>)msgObj[3];

					if(mPubId != null && !mPubId.equals("")) {
						IMCatalog businessCatalog = mDataManager.getCatalog(1, idUser);
						if(businessCatalog != null) {
							IMPublicationBusiness pub = (IMPublicationBusiness) businessCatalog.getObjectAtIndex(businessCatalog._index.indexOf(mPubId));
							// The publication's update flag is cleared once its data has arrived,
							// so _getCatalog will not request it again.
							if(pub != null && pub._needUpdate) {
								pub._needUpdate = false;
							}
						}
					}

					JSONObject jsonObj = msgObj.length >= 6 ? (JSONObject)msgObj[5] : new JSONObject();
					// Saving for billing needs both a billing request type and a billing manager.
					boolean forBilling = (IMTypeReq.type)msgObj[0] == IMTypeReq.type.requestBilling && mPlayStoreManager != null;
					saveCatalog(values, (Integer)msgObj[1], idUser, jsonObj, forBilling);

					// The last-update value is stored only when a fifth element is present and not
					// null.
					if(msgObj.length >= 5 && msgObj[4] != null) {
						mDataManager.setLastUpdate((String)msgObj[4], idUser);
					}
				}
				break;

			case 59: // get catalog started
				mListener.onGetCatalogStarted(msg.arg1);
				break;

			case 60: // get catalog finished
				if(msg.obj != null) {
					Object[] msgObj = (Object[])msg.obj;
					mListener.onGetCatalogFinished((IMCatalog)msgObj[0],(int)msgObj[1],(String)msgObj[2]);
				}
				break;

			case 64:
				mDataManager.cleanCatalog();
				break;

			case 65:
				mDataManager.reloadCatalogFromDB(getUsersIdForRequest(), -1);
				break;

			case 67: // download pause
				_downloadDocumentPause(msg.obj);
				break;

			case 68 :
				mRequest.resetUpdate();
				_update((String)msg.obj,null);
				break;

			case 69 :

				if(msg.obj != null) {
					mRequest.resetUpdate();

					_update((String)msg.obj,null);
				}

				break;

			case 70 : // update between two values

				if(msg.obj != null ) {
					Pair<String,String> msgObj = (Pair<String,String>)msg.obj;
					mRequest.resetUpdate();
					_update(msgObj.first,msgObj.second);
				}

				break;

			case 71 : // request store catalog

				if(msg.obj != null ) {
					Pair<String,Object> msgObj = (Pair<String,Object>)msg.obj;
					mRequest.resetUpdate();
					if(mPlayStoreManager != null) {
						mPlayStoreManager.setActivity((Activity) msgObj.second);
					}
					requestStoreCatalog(msgObj.first);
				}
				break;

			case 73: // document bought
				if(msg.obj != null) {
					Purchase pruchase = (Purchase) ((Object[])msg.obj)[0];
					mDataManager.saveReceipt(pruchase.getOriginalJson(), pruchase.getSku());
					// The first document in user "0"'s catalog 0 whose product id matches the SKU
					// is marked as bought and ready to download.
					IMDocumentsBusiness docInApp = (IMDocumentsBusiness)mDataManager.getCatalog(0, "0").getObjectForProductId(pruchase.getSku())[0];
					docInApp.setHasReceipt(true);
					docInApp.setStatus(IMDocState.Status.NotDownloaded);
					docInApp.docNotify();
				}
				break;

			case 74: // store price
				if(msg.obj != null) {
					_getProductPrice(msg.obj);
				}
				break;

			case 100: // catalog saved
				Log.d(getClass().getName(), "Catalog is saved");
				int catalogType = msg.arg1;
				if(msg.obj != null) {
					Object[] msgObj = (Object[])msg.obj;
					boolean filter = (boolean)msgObj[0];
					String userId = (String)msgObj[1];
					// A filtered save remaps the type: 1 becomes 6 and anything else becomes 5.
					// For example, arg1 0 with filter true gives 5, so _getCatalog reads catalog 0
					// and applies filter(5).
					if(filter) {
						if(catalogType == 1) {
							catalogType = 6;
						} else {
							catalogType = 5;
						}
					}

					_getCatalog(catalogType, mPubId, userId);
				}

				// The listener is told the request finished with the remapped type, even when
				// msg.obj is null.
				onRequestCatalogFinished(catalogType);
				break;

			case 105: // user saved
				Log.d(getClass().getName(), "User is saved");
				if(msg.obj != null) {
					IMUser user = (IMUser)msg.obj;
					// "N" means the user was saved by a logoff, which finishes the logoff.
					if("N".equals(user.getUserIsAutlog())) {
						logOffFinished();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void setFileIsCommon(boolean value) {
		mDataManager.setFileIsCommon(value);
	}

	@Override
	public List<IMProduct> getAllRelatedProducts(IMDocument book, List<IMDocument> catalogItem) {
		return null;
	}

	@Override
	public IMProduct getDefaultProduct(IMDocument book) {
		return null;
	}

	@Override
	public boolean isBillingResponse(int requestCode, int resultCode, Intent data) {
		return mPlayStoreManager != null && mPlayStoreManager.isBillingResponse(requestCode,resultCode,data);
	}

	/**
	 * Removes queued messages of these codes, then stops requests and the data manager's own
	 * messages. Codes not listed here, such as 100 and 105, stay queued.
	 */
	@Override
	protected void stopAllMsg() {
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

		mRequest.stopAllRequest();
		mDataManager.stopAllMsg();
	}

	@Override
	public void downloadDocument(Object objToDownload) {
		IMUser user = getUserById(((IMDocumentsBusiness)objToDownload).getUserId());
		((IMRequestDownloader) mRequest).sendOjd((IMDocument)objToDownload);
		mRequest.downloadDocument(objToDownload,user,new ManagerCallBack());
	}

	@Override
	protected void downloadDocument(Object objToDownload, int quota) {
		IMUser user = getUserById(((IMDocumentsBusiness)objToDownload).getUserId());
		mRequest.downloadDocument(objToDownload,user,mManagerCallBack,quota);
	}

	@Override
	public void buyDocument(Object objToBuy, Activity activTemp) {
		if(mPlayStoreManager != null) {
			mPlayStoreManager.setActivity(activTemp);
			mPlayStoreManager.purchase(((IMDocument) objToBuy).getAndroidProductId());
		}
	}

	@Override
	public boolean buyProduct(IMProduct product, Activity activ) {

		Toast.makeText(activ,"TODO",Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public void downloadDocumentCancel(Object object) {

		// The download is paused before the file is deleted.
		downloadDocumentPause(object);
		deleteDocFile((IMDocument)object);
	}

	@Override
	public void updateDocument(Object objToUpdate) {

		((IMRequestDownloader) mRequest).renameFileToNoDrm((IMDocument) objToUpdate);

		downloadDocument(objToUpdate);
	}

	@Override
	public void downloadFinished(Object o) {

		if(o == null)
			return;

		// An object that is not an IMDocument is only logged here; execution continues to the cast
		// below.
		if(!objectIsIMDocument(o)) {
			try {
				throw new Exception("l'object n'est pas un object IMDocument");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		IMDocumentsBusiness ojectDownload = (IMDocumentsBusiness) o;

		ojectDownload.setIsDownloaded(true);
		ojectDownload.setStatus(IMDocState.Status.Downloaded);

		if(mDataManager != null) {
			// The downloaded status is stored before the DRM data is read from the file.
			mDataManager.setDocumentSatuts(o,((IMDocumentsBusiness) o).getUserId());
			mDataManager.setDocumentDownloaded(o);

			String drmEndDate = "";
			// If decoding fails, drmEndDate stays empty while the validity check still runs.
			try {
				byte[] temp = JNICore.getEndDate(((IMDocument) o).getDocFile().getAbsolutePath());
				drmEndDate = new String(temp,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(getClass().getName(), "drm end date ",e);
			}

			boolean isValid = JNICore.checkEndDate(((IMDocument) o).getDocFile().getAbsolutePath());
			((IMDocumentsBusiness) o).setDrmEndDate(drmEndDate);
			((IMDocumentsBusiness) o).setDrmValidity(isValid);

			// The DRM end date and validity are stored on the object and also saved to the DB
			// under the document id and user id.
			mDataManager.saveDrmInfos(((IMDocumentsBusiness) o).getDlysDocId(), ((IMDocumentsBusiness) o).getUserId(), drmEndDate, isValid);
		}
	}

	@Override
	public void onRequestCatalogStarted(int type) {
		Log.d(getClass().getName(),"onStartGetCatalog");
	}

	@Override
	public void onRequestCatalogFinished(int catalogType) {
		Log.d(getClass().getName(),"onRequestCatalogFinished");
		mListener.onRequestCatalogFinished(catalogType);
	}

	@Override
	public void onGetCatalogFinished(IMCatalog catalog, int catalogType, String identifier) {
		// Posting code 60 instead of calling the listener directly means the listener is always
		// called from the handler, whichever thread produced the catalog.
		Object[] msgObj = new Object[3];
		msgObj[0] = catalog;
		msgObj[1] = catalogType;
		msgObj[2] = identifier;
		Message msg = mHandlerManager.obtainMessage(60, msgObj);
		mHandlerManager.sendMessage(msg);
	}

	@Override
	public void onError(IMMError.Type error) {


		IMUser synchroUser = getSynchroUser();

		// A bad-session error clears the stored session id, so the next login has to create a new
		// one.
		if(synchroUser != null && error == IMMError.Type.IMMErrorTypeServerUserBadSession)
			synchroUser.setIdSession("");

		mListener.onError(error);
		// The request layer's update state is reset after every error.
		mRequest.resetUpdate();

	}

	@Override
	public void loginFinished() {

		IMUser synchroUser = getSynchroUser();

		if(synchroUser != null)
			((IMUserBusiness) synchroUser).setUserIsAutlog(true);

		// The user is saved even when there is no synchro user.
		mDataManager.saveUser(synchroUser, mManagerCallBack);

		mListener.loginFinished();
	}

	@Override
	public void logOffFinished()  {

		if(mListener != null) {
			mListener.logOffFinished();
		}
	}

	@Override
	public void purchaseFinished() {
		Toast.makeText(mAppContext,"TODO",Toast.LENGTH_SHORT).show();
	}


	@Override
	protected void _downloadDocumentPause(Object obj) {

		IMDocumentsBusiness ojectDownload = (IMDocumentsBusiness) obj;
		IMUser user = getUserById(ojectDownload.getUserId());

		mRequest.downloadDocumentPause(obj,user);
		mDataManager.setDocumentSatuts(obj,ojectDownload.getUserId());
	}

	@Override
	protected void _deleteDocFile(IMDocument doc) {
		mDataManager.deleteDocFile(doc);
	}

	@Override
	public synchronized IMDocument getLastDocRead(IMUser user) {
		return mDataManager != null ? mDataManager.getLastDocRead(user) : null;
	}

	@Override
	public void setFavoritePages(int[] favoritesTab,Object o) {
		mDataManager.setFavoritePages(favoritesTab,((IMDocumentsBusiness)o).getUserId(),((IMDocumentsBusiness)o).getDlysDocId());
	}

	@Override
	public int[] getFavoritePages(Object o) {
		return mDataManager.getFavoritePages(((IMDocumentsBusiness)o).getUserId(),((IMDocumentsBusiness)o).getDlysDocId());
	}

	@Override
	protected void _setLastRead(Object o) {

		if (o == null) {
			return;
		}

		IMUserBusiness user = (IMUserBusiness) getUserById(((IMDocumentsBusiness) o).getUserId());
		user.setLastDocRead((IMDocument) o);

		// mLastRead keeps the user's last document paired with that user's last page.
		mLastRead = new Pair<>(user.getLastDocRead(), user.getLastPageRead());

	}

	@Override
	protected void _setLastPageRead(int numPage, IMDocument doc) {

		IMUserBusiness user = (IMUserBusiness) getUserById(((IMDocumentsBusiness) doc).getUserId());
		// The cast of doc runs before these null checks, so doc must not be null.
		if (user != null) user.setLastPageRead(numPage);

		if (doc != null) {
			// Opening a page marks the document as read, stores that status, notifies observers
			// and records the page.
			doc.setStatus(IMDocState.Status.Read);
			mDataManager.setDocumentSatuts(doc, doc.getUserId());
			((IMDocumentsBusiness) doc).docNotify();
			mDataManager.setLastRead(doc, numPage);
		}
	}

	@Override
	protected void _getProductPrice(Object obj) {

		if(mPlayStoreManager != null) {

			try {
				String price = mPlayStoreManager.getSkuDetails(((IMDocumentsBusiness)obj).getAndroidProductId());
				((IMDocumentsBusiness)obj).setPrice(price);
				((IMDocumentsBusiness)obj).notifyStorePrice(price);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String directGetProductPrice(String productId){
		// Returns null when billing is off or the SKU details cannot be parsed.
		String price = null;

		if(mPlayStoreManager != null) {

			try {
				price = mPlayStoreManager.getSkuDetails(productId);
			} catch (JSONException e) {

				e.printStackTrace();

			}
		}
		return price;
	}

	@Override
	public void restoreInAppPurchase() {

		if(mPlayStoreManager != null) {
			Bundle response = mPlayStoreManager.getPurchases();
			// A RESPONSE_CODE of 0 is the billing service's success code. The two lists are paired
			// by index, so SKU i belongs to purchase record i.
			if(response.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> ownedSkus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				if(purchaseDataList != null && ownedSkus != null) {
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String sku = ownedSkus.get(i);
						if(sku != null) {
							mDataManager.saveReceipt(purchaseData, sku);
							Object[] docsForSku = mDataManager.getCatalog(0, "0").getObjectForProductId(sku);
							// SKUs with no matching document still have their receipt saved; only
							// the first matching document is marked.
							if(docsForSku.length != 0) {
								IMDocumentsBusiness docInApp = (IMDocumentsBusiness) docsForSku[0];
								docInApp.setHasReceipt(true);
								docInApp.setStatus(IMDocState.Status.NotDownloaded);

								docInApp.docNotify();
							}
						}					
					}
				} 
			}
		}
	}

	@Override
	protected void consumeItems(String originJson) {
		if(mPlayStoreManager != null) {
			mPlayStoreManager.consume(originJson);
		}
	}

	@Override
	public int getNumberOfDocumentDownloadsInProgress(){
		return 0;
	}

	@Override
	public void updateDocumentsBetweenDates(String from, String to) {
		// not supported
	}

	@Override
	public void updateDocumentsFromDate(String from) {
		// not supported
	}

	@Override
	public void updateLastDocuments(){
		// not supported
	}

	@Override
	public PreImportResult importExternalFile(String pdfPath, String pdfTitle, String pdfDescription, Calendar pdfDate, ImportProgressListener importListener) {
		// Both branches return FAILURE_RESTRICTED, so imports always fail whatever the config
		// says.
		if(!AppConfig.getIMMImportsEnabled())
			return PreImportResult.FAILURE_RESTRICTED;

		return PreImportResult.FAILURE_RESTRICTED;
	}

	@Override
	public boolean editImport(IMDocument doc, String title, String description, Calendar date, SuccessListener listener) {
		// Always returns false.
		if(!AppConfig.getIMMImportsEnabled())
			return false; 
		return false;
	}


	@Override
	public void setExternalUserId(String userId){
	}

	@Override
	public void setExternalUserProfile(String userProfile) {
	}

	@Override
	public void downloadWithExternalUser(Object o) {
	}

	@Override
	protected void addRights(List<IMDocument> catalogItems) {

	}

	@Override
	public int getQuotaOfDownload() {
		return 0;
	}

	@Override
	public Pair<String, Integer> getLastRead(Object o) {
		return null;
	}

	@Override
	public void onGetCatalogStarted(int catalogType) {
	}

	@Override
	public void setKeyWords(Map<String, String> mapKeyWords) throws JSONException {
	}

	@Override
	public void setToken(String token) {
	}

	/**
	 * Turns request and data-manager results into handler messages. value becomes arg1, command
	 * becomes what and params become obj.
	 */
	class ManagerCallBack implements IMCallback {

		@Override
		public void doExecute(int value, int command) {
			Message msg = mHandlerManager.obtainMessage(command,value,0);
			mHandlerManager.sendMessage(msg);
		}

		@Override
		public void doExecuteWithParam(int value,int command, Object... param) {
			Message msg = mHandlerManager.obtainMessage(command,value,0,param);
			mHandlerManager.sendMessage(msg);
		}

		@Override
		public void doExecuteDirectWithParam(int value,int command, Object... param) {
			// Runs on the caller's thread, without the handler. A bad-session error lets autoLog
			// start a login again, and a received catalog only updates download rights when the
			// request layer is the Paw one.
			switch(command) {
				case 54: // error
					if(param[0] == IMMError.Type.IMMErrorTypeServerUserBadSession)
						mLoginrequestIsRun = false;
					onError((IMMError.Type)param[0]);
					break;
				case 58: // catalog received
					if(mRequest instanceof IMRequestDLYPaw) {
						IMSite site = (IMSite) param[0];
						((IMDataManagerPaw) mDataManager).updateDownloadRigth(site);
					}
					break;
			}
		}
	}
}
