/*
 * Drives one server's flow for authenticating, listing kiosk publications and downloading
 * documents on top of the shared downloader. requestCatalog or update queue a context request
 * (200) on the JSON handler thread. When that reply decodes, it builds mSite, then issues the
 * publication list (301). Document downloads go through sendJSON, sendJSON2Server and decodeJSON,
 * chaining further steps by the afterReq code. The fields mSite, _command and _list carry state
 * between a request and the decoding of its reply.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.elvavia.IMObjects.IMDocState;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IMRequestDLYPaw extends IMRequestDownloader implements IMRequestAuth, IMRequestCatalog {

	public IMRequestDLYPaw( Context context ){
		// ErrCode is the key decodeJSON reads from a failed reply to get its numeric error code.
		// With streamWithMD5 false, a stream reply with afterReq 4 leads decodeJSON to request the
		// MD5 separately through reqDocMd5.
		ErrCode = "errcode";
		streamWithMD5 = false;
		init( context );
		
		mDrmSlaId = "drmSlaId";
		mKeyHost = "keyHost";
		mDocCredit = "docCredit";
		mDocSlaHost = "docslaHost";
		mMd5 = "md5";
	}

	public void login( IMUser user,IMDocument doc,IMCallback cb ) throws Exception{	}

	/**
	 * Only the first user of lst is used, so an empty list throws IndexOutOfBoundsException; the
	 * int, strings and array are ignored.
	 */
	public void update( List<IMUser> lst,int a,IMCallback cb,String b,String c,JSONArray d){
	    sendRequestToThread(this._handlerRequestJSON, new IMRequestParams(200,  IMTypeReq.type.requestPaw, AppConfig.getURL_AUTH(), lst.get(0), cb), 4);
	}

	/**
	 * On the handler's thread the kiosk list (301) is sent at once to the site URL, which needs
	 * mSite set by an earlier auth reply. On any other thread the auth request (200) is queued
	 * instead, and its decoded reply calls back here.
	 */
	public void requestCatalog( IMUser user,int a,IMCallback cb,String b,String c,JSONArray d){
        Log.d( this.getClass().getName(), "Thread : " + Thread.currentThread().getName() );
		// Already on the request thread: send directly, otherwise authenticate first through the request thread
		if ( Thread.currentThread().getName().equals(this._handlerRequestJSON.getLooper().getThread().getName()) ){
			try{
				sendJSON(new IMRequestParams(301, IMTypeReq.type.requestKiosque, mSite.getSiteUrl(), user, cb));
			} catch ( Exception e){
                Log.e( this.getClass().getName(), "Reaquest Catalog", e );
				this.errorMessageByException(e, null, cb);
			}
		} else
			sendRequestToThread(this._handlerRequestJSON, new IMRequestParams(200,  IMTypeReq.type.requestPaw, AppConfig.getURL_AUTH(), user, cb), 4);
	}

	public void requestCatalogForPublication( IMUser user,int a,String b,IMCallback cb,JSONArray d ){}

	public void requestStoreCatalog( IMUser user,int a,IMCallback cb,String b,String c,JSONArray d ){}

	/**
	 * Positional arguments are read in the order sendJSON passes them: url, user, rights JSON,
	 * mode JSON, type, command string, callback, document, offset, afterReq.
	 */
	protected void sendJSON2Server( Object... objects ) throws Exception{
		String url = (String) objects[0];
		IMUser user = (IMUser) objects[1];
		JSONObject jsonRight = (JSONObject) objects[2];
		JSONObject jsonZoom = (JSONObject) objects[3];
		IMTypeReq.type type =  (IMTypeReq.type) objects[4];
		String cmd = (String) objects[5];
		IMCallback cb = (IMCallback) objects[6];
		IMDocumentsBusiness doc = (IMDocumentsBusiness) objects[7];
		int intCMD = (Integer) objects[8];
		int afterReq = (Integer) objects[9];

    	Object obj = null;
    	String user_id = "0";

    	// The command string is the login prefix followed by the command name, so user_id stays
    	// "0" unless that text contains "user".
    	if(cmd.contains("user"))
            user_id = user.getIdUser();
    	
    	this.setJsonSenderForDocument(doc);
    	
    	// The filter object always has clean=false and copies only the "filters" array of the
    	// rights JSON under the key "filter".
    	JSONObject json_filter = new JSONObject();
    	json_filter.put("clean", false);
        if(jsonRight != null){
            if(jsonRight.has("filters")){
                json_filter.put("filter", jsonRight.getJSONArray("filters"));
            }
        }
    	
    	JsonSenderRequestParams sender = new JsonSenderRequestParams(url, type, cb, cmd, doc, user, intCMD, afterReq, false, json_filter);
    	if(type == IMTypeReq.type.requestDownload){
			JSONObject requestJSON = this.buildJson(user, cmd, jsonZoom, jsonRight, true, true);
			obj = js.sendJsonDownload(requestJSON,sender);
		}else{
			JSONObject requestJSON = this.buildJson(user, cmd, jsonZoom, jsonRight, true, false);
			obj = js.sendJson(requestJSON,sender);
		}

		// Passes nine values, so in decodeJSON index 3 is user_id, 4 the command, 5 the document,
		// 6 the user, 7 the offset and 8 afterReq.
		this.decodeJSON(obj, type, cb, user_id, cmd, doc, user, intCMD, afterReq);
	}

	protected void sendJSON( IMRequestParams inRequestParams ) throws Exception{
		IMRequestParams requestParam = inRequestParams;
		String login = requestParam.getPrefix();
		login = login == null ? "" :login;
		JSONObject jsonRight = null;
		IMDocumentsBusiness d = (IMDocumentsBusiness) requestParam.getDoc();
		int intCMD = (int)requestParam.getOffset();
		int afterReq = requestParam.getAfterReq();
		
		// Without a document, jsonRight stays null except for the kiosk command, which builds its
		// own.
		if ( d != null){
			if ( !d.getExternTransactionId().isEmpty())
				jsonRight = this.getJsonTransactionIdRigth(d, requestParam.getCmd());
			else
				jsonRight = this.getJsonRight(d, requestParam.getUser());
			jsonRight.put("offset", intCMD);

            this.setScramblingVersion( jsonRight, d );
		}
		
		String URL = requestParam.getURL();
		IMUser user = requestParam.getUser();
		switch (requestParam.getCmd()) {
		case 1:
			this._command = "getDownloadInfo";
			break;
		// The kiosk list replaces any document rights with a fixed order by pubtitle ascending,
		// nbByPage "0" and an empty page.
		case 301:
			this._command = "kioskListPublications";
			URL = mSite.getSiteUrl();
			jsonRight = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("field", "pubtitle");
			jsonObj.put("direction", "ASC");
			jsonArray.put(jsonObj);
			jsonRight.put("orderMode", jsonArray);
			jsonRight.put("nbByPage", "0");
			jsonRight.put("page", "");
			break;
		case 200:
			this._command = "getContextInfo";
			URL = AppConfig.getURL_AUTH();
			break;
		}

		JSONObject jsonMode = new JSONObject();
		jsonMode.put("mode", user.getMode());

		String cmd = login + this.getStringCMD( requestParam.getCmd(), requestParam.getUser().getIntMode(), requestParam.getUser().getToken() );
		
    	sendJSON2Server( URL, user, jsonRight, jsonMode, requestParam.getType(), cmd, requestParam.getCallback(), d, intCMD, afterReq);
    	
    	// Reached only when sending did not throw, so a failed send leaves the parameters
    	// uncleaned.
    	requestParam.clean();
    }

	protected void decodeJSON( Object... objects ) throws Exception{
		Object obj = objects[0];
		IMTypeReq.type type = (IMTypeReq.type) objects[1];
		IMCallback callback = (IMCallback) objects[2];
		String command = objects[4].toString();
		IMDocumentsBusiness d = (IMDocumentsBusiness) objects[5];
		
		// A null or stopped download returns silently, before the remaining arguments are read.
		if(type == IMTypeReq.type.requestDownload){
			if(d == null || d.getStopThread()){
				return;
			}
		}
		
		IMUser user = (IMUser) objects[6];
		long index = Long.parseLong(objects[7].toString());
		int afterReq = Integer.parseInt(objects[8].toString());
		
		JSONObject json = validateJSON(obj, callback);
		// A stream with no JSON in it is file data; the code below handles it and always returns
		// at the end.
		if(obj instanceof InputStream && json == null){
			if(this.requestStatusIsOk(d, callback))
				return ;
			
			// For command 2 the expected size is taken from the length the sender reported for
			// this stream.
			if(this.getIntCMD(command) == 2)
				((IMDocumentsBusinessPaw) d).setExpedSize(js.getLenghtOfFile());

			decodeInputStream(d, user, this.getIntCMD(command), (InputStream) obj, callback);
			
			IMObjectDownload object =  getIMObjectDownload(d);
			if(object.getJSonSender() != null)
				object.getJSonSender().disConnect();
			
			// Without a download thread the result is dropped after the stream has been written.
			if(object.getThread() == null)
				return ;
			
			if(streamWithMD5 && afterReq == 3){
				if(this.verifyIMDocumentMD5(d)){
					this.errorMessageByCode(285212674, d, callback);
					return;
				}
			}
			else if(!streamWithMD5 && afterReq == 4){
				this.reqDocMd5(d, user, 0L, callback);
				return;
			}
			
			// Only command 3 leads to assembly; other stream commands end here once their data is
			// written.
			if(this.getIntCMD(command) == 3){
				if(verifyDrmMD5(d)){
					boolean isOk = false;
					
					try{
						d.setStatus(IMDocState.Status.Assembling);
						isOk = this.assembleDoc(d, callback, user);
					} catch ( Error e ){
                        Log.e(this.getClass().getName(), "Assemble Document error : " + d.getPubTitle(), e);
					} catch ( Exception e ){
                        Log.e(this.getClass().getName(), "Assemble Document exception : " + d.getPubTitle(), e);
						// A missing file is retried while the reload count is under its maximum,
						// otherwise it is reported with its own code; any other exception falls
						// through to the isOk check.
						if( e instanceof FileNotFoundException){
							if(object.getNBReload() < object.getNBMaxReload())
								this.tryToRedownload(d, 3, user, callback);
							else
								this.errorMessageByCode(17825795, d, callback);
							return;
						}
					}
					
					if(! isOk){
						if(object.getNBReload() < object.getNBMaxReload())
							this.tryToRedownload(d, 3, user, callback);
						else
							this.errorMessageByErrorCode(IMMError.Type.IMMErrorDownloadedFileCannotCopy, d, callback);
						return;
					}
					
					object.setDoc(null);
					// A failure to fetch the layout theme is only logged and does not fail the
					// download.
					try {
						this.downloadThemeForLayout(d.getDocFile().getAbsolutePath(), getAvailableDeviceSignature(user));
					} catch ( Exception e ){
                        Log.i(this.getClass().getName(), "downloadThemeFileForLayout", e);
					}
					d.docNotify();
					// The document leaves mListDownload only when a callback is present.
					if( callback != null){
						mListDownload.remove(d);
						callback.doExecuteWithParam(1, 56, d, user.getIdUser());
					}
				} else {
					if(object.getNBReload() < object.getNBMaxReload())
						this.tryToRedownload(d, 3, user, callback);
					else
						this.errorMessageByErrorCode(IMMError.Type.IMMErrorDownloadedFileCannotCopy, d, callback);
				}
			} 
			return;
		}

		if(json != null){
			if( responseIsOk(json, callback) ){
				switch (type) {
				case requestPaw:
					this.decodeAuth(json, user, callback);
                    this.getZipFile(mSite.getSkinUrl());
		            if ( callback != null)
	                    callback.doExecuteDirectWithParam(1, 58, mSite);
	            	// With mSite now set, this asks for the kiosk list with command 301.
	            	this.requestCatalog(user, 301, callback,  null, null, null);
					break;
				case requestKiosque:
					this.decodeSync(json, callback);
					// _command was set to "kioskListPublications" in sendJSON, so the request type
					// passed here is 1.
					if( callback != null)
						callback.doExecuteWithParam(1, 58, type, getRequestTypeFromCommand(_command), user.getIdUser(), _list, null, true);
					break;
				case requestDownload:
					if(d.getStopThread())
						return ;
					
					this.decodeDwl(json, d, callback);
					// afterReq selects the next step: 4 requests the MD5 at this offset, 2 the
					// document, 3 the DRM part; any other value ends the chain.
					if(afterReq == 4)
						reqDocMd5(d, user, index, callback);
					else if(afterReq == 2)
						reqDoc(d, user, index, callback);
					else if (afterReq == 3)
						reqDocDrm(d, user, callback);
					break;
				}
			} else {
				if( d != null && type == IMTypeReq.type.requestDownload)
					this.errorMessageByCode(16, d, callback);
				else
					this.errorMessageByCode(Integer.parseInt(json.getString(this.ErrCode)), null, callback);
			}
		}
	}

	protected String getStringCMD( int command,int userMode,String userToken ){
		// Codes not listed give null.
		String rep = null;
		switch (command) {
		case 200:
			rep = "getContextInfo";
			break;
		case 100:
		case 101:
			rep = "login";
			break;
		case 301:
			rep = "kioskListPublications";
			break;
		case 1:
			rep = "getDownloadInfo";
			break;
		case 2:
			rep = "reqDoc";
			break;
		case 0:
			rep = "confirmDownload";
			break;
		case 4:
			rep = "reqDocMd5";
			break;
		case 3:
			rep = "reqDocDrm";
			break;
		}
		return rep;
	}

	public void decodeAuth( JSONObject json,IMUser user,IMCallback callback ) throws Exception{
		// mSite is replaced only when all three keys are present; otherwise any earlier site
		// stays. If parseData throws, the site is built from whatever fields it stored before
		// that.
		if( json.has("kioskUrl") && json.has("deviceNbAuth") && json.has("siteId")){
			ContentValues cV = new ContentValues();
			try {
				this.parseData(json, cV);
			} catch (JSONException e) {
                Log.e( this.getClass().getName(), "Decode Auth", e );
			}

			mSite = new IMSiteBusiness(cV);
			URL_SLA = mSite.getSiteUrl();
		}
	}

	public void decodeDeviceInformation( JSONObject json,IMUser user ) throws Exception{}

	public void decodeSync( JSONObject json,IMCallback cb ) throws Exception{
		// _list is replaced only when pubList exists. An entry that fails to parse is logged and
		// skipped, so the list can be shorter than the array.
		if( json.has("pubList")){
			this._list = new ArrayList<ContentValues>();
			ContentValues cV = null;
			JSONObject j_j = null;
			JSONArray j_a = (JSONArray) json.get("pubList");
			for(int i = 0;i < j_a.length(); i++){
				cV = new ContentValues();
				try {
					j_j = j_a.getJSONObject(i);
					this.parseData(j_j, cV);
					this._list.add(cV);
				} catch (JSONException e) {
                    Log.e( this.getClass().getName(), "Decode Pub list", e );
				}
			}
		}
	}

	protected JSONObject getValueJsonForRequest( IMUser user,boolean reqUserName ) throws JSONException{
		return null;
	}

	protected void decodeInputStream( IMDocumentsBusiness d,IMUser user,int command,InputStream is,IMCallback cb ) throws Exception{
        int action = command;

        // Only commands 2 and 3 write the stream; 2 also marks the document as downloading and not
        // yet written.
        if(action == 2 || action == 3){
            if(action == 2){
                d.setWritingIsFinished(false);
                d.setDownloadIsInProgress(true);
            }

            // A true result from prepareWriteFile is treated as a failure and reported unless the
            // download was stopped.
            if(this.prepareWriteFile( action, d, is)){
                if( ! d.getStopThread() )
                    this.errorMessageByCode(285212673, d, cb);
                return ;
            }
        }
	}

	public void downloadDocument( Object doc,IMUser user,IMCallback callback ){
		// Before an auth reply has set mSite, every download is refused with the quota error.
		if(mSite != null && mSite.isAuthorizeToDownload())
			super.downloadDocument(doc, user, callback);
		else
			this.errorMessageByErrorCode( IMMError.Type.IMMErrorTypeServerDownloadFileReachQuota, (IMDocument) doc, callback);
	}
	
	protected int getIntCMD( String strCMD ){
		if(strCMD.contains("confirmDownload"))
			return 0;
		if(strCMD.contains("getDownloadInfo"))
			return 1;
		// reqDocDrm is tested before reqDoc because it contains it. Any other command containing
		// reqDoc, such as reqDocMd5, maps to 2.
		if (strCMD.contains("reqDocDrm"))
	    	return 3;
		if(strCMD.contains("reqDoc"))
			return 2;
		if(strCMD.contains("kioskListPublications"))
			return 301;
		if(strCMD.contains("getContextInfo"))
			return 200;
		return -1;
	}
	
	public void login(IMUser user, IMCallback cb) { }

	protected int getRequestTypeFromCommand( String cmd ){
		// The kiosk lists publications only.
		return "kioskListPublications".equals(cmd) ? 1 : -1;
	}
}
