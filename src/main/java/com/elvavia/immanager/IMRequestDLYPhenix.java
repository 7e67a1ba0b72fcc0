/*
 * Sends login, catalog, add-rights and download requests to the DLY Phenix library server and
 * decodes the replies. Public entry points queue an IMRequestParams on a worker thread. sendJSON
 * then builds the user and document JSON, sendJSON2Server posts it, and decodeJSON dispatches the
 * reply by request type. JSON replies feed callbacks, user device data and the shared _list, while
 * stream replies are written to the document file and, for the DRM step, assembled. Commands
 * travel as prefixed strings and are mapped back to codes by substring, so getStringCMD and
 * getIntCMD must stay in step.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMRequest.IMRequestParams;
import com.elvavia.IMRequest.IMTypeReq;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.common.JsonSenderRequestParams;
import com.elvavia.thread.IMCallback;
import com.elvavia.thread.IMObjectDownload;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage request to library for DLY Phenix
 *
 */
class IMRequestDLYPhenix extends IMRequestDownloader implements IMRequestAuth, IMRequestCatalog {

	/**
	 * JSON field names that decodeSync and decodeAuth read from server replies.
	 */
	private String mPublist = "pubList";
	private String mDoclist = "docList";
	private String mSessionId = "sessionId";
	private String mUserId = "userId";
	/**
	 * Documents of the current add-rights request, keyed by dlys document id. setJsonParams(List)
	 * fills it before sending, and decodeJSON passes it to the callback with code 76, so each new
	 * request replaces the previous map.
	 */
	HashMap<String, IMDocument> list2AddRights; 

	public IMRequestDLYPhenix(Context context) {
		super();
		// init runs first; the inherited key names set after it are the JSON fields the parent
		// class reads from rights and download replies.
		init(context);
		this.mDrmSlaId = "drmSlaId";
		this._rid = "rid";
		this._prid = "prid";
		this.mKeyHost = "keyHost";
		this.mDocCredit = "docCredit";
		this.mDocSlaHost = "docSlaHost";
		this.mMd5 = "md5";
	}

	@Override
	public void setKeyWords(JSONObject json){
		this._keywords = json;
	}

	// Convert text to integer code
	protected int getIntCMD(String cmd){
		// contains lets prefixed names such as "anonymousListAllDocuments" still map to 300.
		// "ReqDocDrm" must be tested before "ReqDoc" because it contains it, and "ReqDocMd5" falls
		// into the "ReqDoc" branch and gives 2. Names such as "AddRight" give -1.
		if(cmd.contains("ConfirmDownload"))
			return 0;
		else if(cmd.contains("GetDownloadInfo"))
			return 1;
		else if(cmd.contains("ReqDocDrm"))
			return 3;
		else if(cmd.contains("ReqDoc"))
			return 2;
		else if(cmd.contains("Login"))
			return 100;
		else if(cmd.contains("Login"))
			return 101;
		else if(cmd.contains("Login"))
			return 102;
		else if(cmd.contains("ListAllDocuments"))
			return 300;
		else if(cmd.contains("ListAllPublications"))
			return 301;
		return -1;
	}

	/**
	 * The user part depends on the integer mode: 8 sends the external id and profile, 1 only marks
	 * the request anonymous, and any other mode sends login, mode name and password.
	 */
	@Override
	protected JSONObject getValueJsonForRequest(IMUser user, boolean req4Download) throws JSONException{
		JSONObject userJson = new JSONObject();
		if(user.getIntMode() == 8) {
			userJson.put("mode", "extLogin"); // extLogin
			userJson.put("extUserId", user.getIdUser());
			userJson.put("userProfile", user.getProfile());
		} else if(user.getIntMode() == 1) {
			userJson.put("mode", "anonymous");
		} else {
			userJson.put("userLogin", user.getLogin());
			userJson.put("mode", user.getMode());
			userJson.put("password", user.getPassword());
		}
		return userJson;
	}

	/**
	 * Send JSON to server
	 */
	@Override
	protected void sendJSON2Server(Object... args) throws Exception {
		// Arguments are positional and cast by index, so their order must match the call in
		// sendJSON.
		String url = (String) args[0];
		IMUser user = (IMUser) args[1];
		JSONObject docJson = (JSONObject) args[2];
		JSONObject userJson = (JSONObject) args[3];
		IMTypeReq.type type = (IMTypeReq.type) args[4];
		String cmd = (String) args[5];
		IMCallback callback = (IMCallback) args[6];
		IMDocumentsBusiness doc = (IMDocumentsBusiness) args[7];
		int offset = (Integer) args[8];
		int afterReq = (Integer) args[9];
		String uid = user.getIdUser();
		Object result = null;

		setJsonSenderForDocument(doc);

		// The filter object always carries clean=false and copies "filters" only when the document
		// params contain it.
		JSONObject filterJson = new JSONObject();
		if(docJson!=null && docJson.has("filters"))
			filterJson.put("filter", docJson.getJSONArray("filters"));
		filterJson.put("clean", false);

		JsonSenderRequestParams param = new JsonSenderRequestParams(url, type, callback, cmd, doc, user, offset, afterReq, false, filterJson);

		// Download and add-rights requests use sendJsonDownload with the last buildJson flag true,
		// and their result can be a stream; every other type uses sendJson.
		if(type == IMTypeReq.type.requestDownload || type == IMTypeReq.type.requestAddRights){
			JSONObject jsonRequest = buildJson(user, cmd, userJson, docJson, true, true);
			result = js.sendJsonDownload(jsonRequest, param);
		} else {

			// Send json request to server
			JSONObject jsonRequest = buildJson(user, cmd, userJson, docJson, true, false);
			result = js.sendJson(jsonRequest, param);
		}

		// Decode server response
		decodeJSON(result, type, callback, uid, cmd, doc, user,
				offset, afterReq);
	}


	@Override
	protected void decodeJSON(Object... args) throws Exception {
		Object inputStringJSON = args[0];
		IMTypeReq.type type = (IMTypeReq.type) args[1];
		IMCallback callback = (IMCallback) args[2];
		String uid = args[3].toString();
		String cmd = args[4].toString();
		IMDocumentsBusiness doc = (IMDocumentsBusiness) args[5];
		IMUser user = null;
		long offset = 0;
		int afterReq = 0;
		JSONObject json = null;

		// A stopped or missing download returns before the user, offset and follow-up values are
		// read from args.
		if(type == IMTypeReq.type.requestDownload && (doc == null || doc.getStopThread()))
			return ;

		user = (IMUser) args[6];
		offset = Long.parseLong(args[7].toString());
		afterReq = Integer.parseInt(args[8].toString());

		if(inputStringJSON instanceof InputStream){

			if(requestStatusIsOk(doc, callback))
				return ;

			decodeInputStream(doc, user, getIntCMD(cmd), (InputStream)inputStringJSON, callback);

			// Work continues only while the document's download thread exists and is not
			// interrupted, so a cancelled download ends after the file write.
			IMObjectDownload obj = getIMObjectDownload(doc);
			Thread thread = obj.getThread();
			if(thread == null || thread.isInterrupted()) {
				return ;
			}

			// When the stream carries the MD5, follow-up 3 checks it first. Without it, follow-up
			// 4 requests the MD5 separately and this pass ends.
			if(streamWithMD5 && afterReq == 3) {
				if(verifyIMDocumentMD5(doc)) {
					errorMessageByCode(285212674, doc, callback);
					return ;
				}
			} else if(!streamWithMD5 && afterReq == 4){
				reqDocMd5(doc, user, offset, callback);
				return ;
			}

			if(getIntCMD(cmd) == 3){
				boolean assembly = false;
				if(verifyDrmMD5(doc)){
					// A missing file is retried until getNBReload reaches getNBMaxReload; with a
					// maximum of 3 and 3 reloads done, the error code is reported instead. Other
					// errors are only logged and leave assembly false.
					try {
						assembly = assembleDoc(doc, callback, user);
					} catch (java.lang.Error er) {
						Log.e(this.getClass().getName(), "Assemble Document error : "+doc.getPubTitle(), er);
					} catch (FileNotFoundException e) {
						Log.e(this.getClass().getName(), "Assemble Document exception : "+doc.getPubTitle(), e);
						if(obj.getNBReload() < obj.getNBMaxReload()) {
							tryToRedownload(doc, 3, user, callback);
						} else {
							errorMessageByCode(17825795, doc, callback);
						}
						return ;
					} catch (java.lang.Exception e2) {
						Log.e(this.getClass().getName(), "Assemble Document exception : "+doc.getPubTitle(), e2);
					}
				}

				// A failed verifyDrmMD5 or a logged exception leads here and uses the same retry
				// limit, but reports IMMErrorDownloadedFileCannotCopy once the limit is reached.
				if(!assembly) {
					if(obj.getNBReload() < obj.getNBMaxReload()) {
						tryToRedownload(doc, 3, user, callback);
					} else {
						errorMessageByErrorCode(IMMError.Type.IMMErrorDownloadedFileCannotCopy, doc, callback);
					}
					return ;
				}
				obj.setDoc(null); // free doc Misufa Document Business

				try {
					downloadThemeForLayout(doc.getDocFile().getAbsolutePath(), getAvailableDeviceSignature(user));
				} catch (Exception e) {
					Log.i(getClass().getName(), "downloadThemeFileForLayout", e);
				}
				doc.docNotify();
				doc.creditNotify();

				if(callback != null)
					callback.doExecuteWithParam(1, 56, doc, user.getIdUser());
			}
		} else {
			json = validateJSON(inputStringJSON, callback);
			if(json == null)
				return ;

			if(responseIsOk(json, callback)) {
				switch (type) {
				case requestAuth:
					decodeAuth(json, user, callback);
					if(callback != null)
						callback.doExecuteWithParam(1, 51, this.getRequestTypeFromCommand(cmd));
					break;

				case requestSynchro:
					decodeDeviceInformation(json, user);
					decodeSync(json, callback);

					if(callback != null)
						callback.doExecuteWithParam(1, 58, type, this.getRequestTypeFromCommand(cmd), uid, _list);
					break;

				case requestDownload:
					if(doc.getStopThread())
						return ;
					decodeDwl(json, doc, callback);
					gotoNextRequest(afterReq, doc, user, offset, callback);
					break;

					// return error from server if documents have not been found in the purchase
				case requestAddRights:
					int cmdCode = getRequestTypeFromCommand(cmd);
					decodeAddRigths(json, callback);
					if(callback != null)
						callback.doExecuteWithParam(1, 76, cmdCode, list2AddRights);
					break;
				default:
					break;
				}
			} else {
				// A failed reply is reported only for the download of a known document; other
				// request types end silently.
				if(doc!=null && type == IMTypeReq.type.requestDownload)
					errorMessageByCode(16, doc, callback);
			}
		}
	}
	
	/**
	 * Decode json when AddRights is requested
	 * @param json
	 * @param callback
	 * @throws Exception
	 */
	protected void decodeAddRigths(JSONObject json, IMCallback callback) throws Exception {
		JSONArray array = json.getJSONArray("docsList");
		int length = array.length();
		for (int index = 0; index < length; index++) {
			JSONObject obj = array.getJSONObject(index);
			if(!responseIsOk(json, null)) {
				String dlysDocId = obj.getString("dlyDocId");
				list2AddRights.remove(dlysDocId);
			}
		}
	}

	/**
	 * 
	 * Method which sends the request that follows a download, chosen by afterReq
	 * 
	 * @param afterReq
	 * @param document
	 * @param user
	 * @param offset
	 * @param callback
	 * @throws Exception 
	 */
	private void gotoNextRequest(int afterReq, IMDocumentsBusiness document, IMUser user,
			long offset, IMCallback callback) throws Exception {
		// Codes 4, 2 and 3 chain to the MD5, document and DRM requests; any other value ends the
		// sequence after this reply.
		if(afterReq == 4) 
			reqDocMd5(document, user, offset, callback);
		else if(afterReq == 2) 
			reqDoc(document, user, offset, callback);
		else if(afterReq == 3) 
			reqDocDrm(document, user, callback);
	}

	@Override
	public void decodeAuth(JSONObject json, IMUser user, IMCallback callback) throws Exception {

		// Each id is passed to the callback with code 52 and its key name; a missing key, or a
		// null callback, skips it.
		if(json.has(mSessionId) && callback != null)
			callback.doExecuteWithParam(1, 52, mSessionId, json.getString(mSessionId));

		if(json.has(mUserId) && callback != null)
			callback.doExecuteWithParam(1, 52, mUserId, json.getInt(mUserId));

		// The drmsla host replaces URL_SLA, the target of the catalog requests, so a login reply
		// changes where later synchronisation goes.
		if(json.has("drmsla"))
			URL_SLA = "http://" + json.getString("drmsla") + "/services/mobdrm/gateway.php";
	}

	@Override
	public void decodeSync(JSONObject json, IMCallback callback) throws Exception {

		// _list is rebuilt on each call and then sent to the callback with code 58, so it holds
		// only the latest reply.
		_list = new ArrayList<ContentValues>();
		ContentValues value = null;

		JSONArray st = null;

		// Publications are added with false and documents with true. When the key holds a single
		// object instead of an array, the whole reply is passed to getDocInList.
		if(json.has(mPublist)){
			if(json.get(mPublist) instanceof JSONArray){
				st = (JSONArray)json.get(mPublist);
				for(int i = 0; i < st.length(); i++) {
					JSONObject jsonPub = st.getJSONObject(i);
					value = getDocInList(jsonPub, false);
					_list.add(value);
				}
			} else {
				value = getDocInList(json, false);
				_list.add(value);
			}
		}

		if(json.has(mDoclist)) {
			if(json.get(mDoclist) instanceof JSONArray){
				st = (JSONArray)json.get(mDoclist);
				for(int i = 0; i < st.length(); i++) {
					JSONObject jsonPub = st.getJSONObject(i);
					value = getDocInList(jsonPub, true);
					_list.add(value);
				}
			} else {
				value = getDocInList(json, true);
				_list.add(value);
			}
		}
	}

	@Override
	public void decodeDeviceInformation(JSONObject json, IMUser user) throws Exception {
		// With no deviceInformation block the device counts as allowed. Otherwise it is allowed
		// unless deviceError equals DEVICE_NOT_ALLOWED, and unreadable deviceAllowed entries are
		// logged and skipped. The user must be an IMUserBusiness.
		if(json.has("deviceInformation")){
			JSONObject device = (JSONObject) json.get("deviceInformation");
			((IMUserBusiness)user).setCurrentDeviceIsAllowed(!"DEVICE_NOT_ALLOWED".equals(device.getString("deviceError")));
			JSONArray arrayAllowed = device.getJSONArray("deviceAllowed");
			final ArrayList<String> listDeviceAllowed = new ArrayList<String>();
			for(int i=0, length=arrayAllowed.length(); i<length; i++){
				try {
					listDeviceAllowed.add(arrayAllowed.getString(i));
				} catch (JSONException e) {
					Log.e(this.getClass().getName(), "Decode device Information", e);
				}
			}
			((IMUserBusiness)user).setDeviceAllowed(listDeviceAllowed);
		}
		else
			((IMUserBusiness)user).setCurrentDeviceIsAllowed(true);
	}

	/**
	 * Write document if needed
	 * @param doc
	 * @param user
	 * @param intCMD
	 * @param inputSteam
	 * @param callback
	 * @throws Exception
	 */
	protected void decodeInputStream(IMDocumentsBusiness doc, IMUser user, int intCMD, InputStream inputSteam, IMCallback callback) throws Exception{

		// Only ReqDoc (2) and ReqDocDrm (3) streams are written; ReqDoc first marks the document
		// as downloading and not finished.
		if(intCMD == 2 || intCMD == 3){
			if(intCMD == 2) {
				doc.setWritingIsFinished(false);
				doc.setDownloadIsInProgress(true);
			}

			if(prepareWriteFile(intCMD, doc, inputSteam)) {
				if(!doc.getStopThread())
					errorMessageByCode(285212673, doc, callback);
			}
		}
	}

	@Override
	protected void sendJSON(IMRequestParams params) throws Exception {
		// Document params come from the single document if there is one, otherwise from the
		// add-rights list. They stay null until a token or keywords need an object.
		JSONObject userParams = getValueJsonForRequest(params.getUser(), false);
		IMDocumentsBusiness doc = (IMDocumentsBusiness) params.getDoc();
		int offset = (int) params.getOffset();
		int afterReq = params.getAfterReq();
		String url = params.getURL();
		IMTypeReq.type type = params.getType();
		IMUser user = params.getUser();
		JSONObject docParams = null;

		List<IMDocument> listDoc = params.getDocs2addRights();
		if(doc != null)
			docParams = setJsonParams(doc, params.getUser(), params.getCmd(), offset);
		else if(listDoc != null && listDoc.size() > 0)
			docParams = setJsonParams(listDoc);

		if(user.getIntMode() == 8) {
			Log.i(this.getClass().getName(), "User is set");
		} else if(user.getIntMode() == 1 && user.getToken() != null && !user.getToken().isEmpty()) {
			if(docParams == null)
				docParams = new JSONObject();
			docParams.put("token", user.getToken());
		}

		if(_keywords != null && type == IMTypeReq.type.requestSynchro){
			if(docParams == null)
				docParams = new JSONObject();
			docParams.put("keyWords", _keywords);
		}

		// The command is the getPrefix result, or nothing when that is null, followed by
		// getStringCMD. For example, prefix "user" with code 300 gives "userListAllDocuments",
		// which getRequestTypeFromCommand maps to 0.
		String prefixe = getPrefix(doc, params.getUser().getIntMode());

		sendJSON2Server(url, user, docParams, userParams, type, (prefixe!=null?prefixe:"")+getStringCMD(params.getCmd(), params.getUser().getIntMode(), params.getUser().getToken()), params.getCallback(), doc, offset, afterReq);

		params.clean();
	}


	/**
	 * Set request parameters for download document
	 * @param document
	 * @param user
	 * @param cmd
	 * @param offset
	 * @return jsonObject
	 */
	JSONObject setJsonParams(IMDocumentsBusiness document, IMUser user, int cmd, int offset) {
		// Uses transaction-id rights when the external transaction id is non-empty, otherwise the
		// user's rights, then adds the id and offset. AddRight (400) drops prid and rid. An
		// exception is logged, and the partly built or null object is returned.
		JSONObject json = null;
		if(document != null) {
			try {
				json = !document.getExternTransactionId().isEmpty() ? getJsonTransactionIdRigth(document, cmd):getJsonRight(document, user);
				json.put("dlyDocId", document.getDocId());
				json.put("offset", offset);

				if(cmd == 400 ) {
					json.remove("prid");
					json.remove("rid");
				}

				setScramblingVersion(json, document);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "Get download params", e);
			}
		}
		return json;
	}


	/**
	 * Set Json with dlysDocId
	 * @return json
	 */
	JSONObject setJsonParams(List<IMDocument> listDoc) {
		// A repeated dlys id appears twice in the array but once in the map, which keeps the last
		// document.
		list2AddRights = new HashMap<String, IMDocument>();
		JSONArray array = new JSONArray();
		for (IMDocument doc : listDoc) {
			array.put(doc.getDlysDocId());
			list2AddRights.put(doc.getDlysDocId(), doc);
		}
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("dlyDocIds", array);
			json.remove("prid");
			json.remove("rid");
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Get add Rights params", e);
			json = null;
		}
		return json;
	}
	
	@Override
	public void login(IMUser user, IMCallback callback) {
		IMRequestParams params = new IMRequestParams(100, IMTypeReq.type.requestAuth, AppConfig.getURL_AUTH(), user, callback);
		sendRequestToThread(_handlerRequestJSON, params, 1);
	}

	@Override
	public void login(IMUser user, IMDocument doc, IMCallback callback) throws Exception {
		
	}

	/**
	 * Both catalog requests use code 300 whatever cmd is passed. The synchronised user's request
	 * is sent only when that user exists with a non-empty id.
	 */
	@Override
	public void update(List<IMUser> listUser, int cmd, IMCallback callback, String filter, String status, JSONArray filters) {
		
		// request on free library
		requestCatalog(getUserAnonymous(listUser), 300, callback, filter, status, filters);
		
		// request for the synchronized user's library
		IMUser userSynchro = getUserSynchro(listUser);
		if(userSynchro != null && !userSynchro.getIdUser().isEmpty())
			requestCatalog(userSynchro, 300, callback, filter, status, filters);
	}

	@Override
	public void requestCatalog(IMUser user, int cmd, IMCallback callback, String filter, String status, JSONArray filters) {
		// Code 50 reaches the callback before the request is queued, so it comes even if sending
		// later fails.
		if(callback != null)
			callback.doExecuteWithParam(1, 50, cmd);

		IMRequestParams params = new IMRequestParams(cmd, IMTypeReq.type.requestSynchro, URL_SLA, user, filter, status, callback, filters);
		sendRequestToThread(_handlerRequestJSON, params, 4);
	}

	@Override
	public void requestStoreCatalog(IMUser user, int cmd, IMCallback callback, String filter, String status, JSONArray filters) {
		if(callback != null)
			callback.doExecuteWithParam(1, 50, cmd);

		IMRequestParams params = new IMRequestParams(cmd, IMTypeReq.type.requestSynchro, URL_SLA, user, filter, status, callback, "play");
		sendRequestToThread(_handlerRequestJSON, params, 4);
	}

	@Override
	public void requestCatalogForPublication(IMUser user, int cmd, String pulicationId, IMCallback callback, JSONArray filters) {
		if(callback != null)
			callback.doExecuteWithParam(1, 50, cmd);

		IMRequestParams params = new IMRequestParams(cmd, IMTypeReq.type.requestSynchro, URL_SLA, user, callback, null, pulicationId);
		sendRequestToThread(_handlerRequestJSON, params, 4);

	}

	@Override
	protected int getRequestTypeFromCommand(String cmd) {
		// Only exact prefixed list commands match: 0 for documents, 1 for publications, and -1
		// otherwise.
		int type = -1;
		if(cmd.equals("anonymousListAllDocuments") || cmd.equals("kioskListAllDocuments") ||
				cmd.equals("userListAllDocuments"))
			type = 0;
		else if(cmd.equals("anonymousListAllPublications") || 
				cmd.equals("kioskListAllPublications") || cmd.equals("userListAllPublications"))
			type = 1;
		return type;
	}

	@Override
	protected String getStringCMD(int intCMD, int userMode, String token) {
		// Codes 100 to 102 all give Login, and unknown codes give null; userMode and token are not
		// read.
		String cmd = null;
		switch (intCMD) {
		case 0:
			cmd = "ConfirmDownload";
			break;
		case 1:
			cmd = "GetDownloadInfo";
			break;
		case 2:
			cmd = "ReqDoc";
			break;
		case 3:
			cmd = "ReqDocDrm";
			break;
		case 4:
			cmd = "ReqDocMd5";
			break;
		case 100:
		case 101:
		case 102:
			cmd = "Login";
			break;
		case 300:
			cmd = "ListAllDocuments";
			break;
		case 301:
			cmd = "ListAllPublications";
			break;
		case 400:
			cmd = "AddRight";
			break;
		case 401:
			cmd = "AddMultiRights";
			break;
		default:
			break;
		}
		return cmd;
	}
}
