/*
 * Carries what one request needs from its caller to JSonSender: URL, request type, command, user,
 * callback, document, offset, follow-up command, a date flag and a JSON object. Of these,
 * JSonSender reads only getURL.
 */
package com.elvavia.common;

import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMRequest.IMTypeReq;
import com.elvavia.thread.IMCallback;

import org.json.JSONObject;

public class JsonSenderRequestParams {
	String mCmd;
	IMTypeReq.type mType;
	IMUser mUser;
	String mUrl ;
	IMCallback mCallback;
	Object mDocument;
	long mOffset = 0;
	/**
	 * The constructor always overwrites this default of -1.
	 */
	int mCmdAfter = -1;
	JSONObject mCleanRigth;
	boolean mNotSaveDate;
	
	public JsonSenderRequestParams(String url, IMTypeReq.type type
								 , IMCallback callback, String cmd
		                         , Object doc, IMUser user, int offset, int cmdAfter
								 , boolean notSaveDate, JSONObject cleanRigth){
		
		mCmd = cmd;
		mType = type;
		mUser = user;
		mUrl  = url;
		mCallback = callback;
		mCleanRigth = cleanRigth;
		// The int offset widens to long, so offsets above Integer.MAX_VALUE cannot be passed in.
		mOffset = offset;
		mCmdAfter = cmdAfter;
		mDocument = doc;
		mNotSaveDate = notSaveDate;

		
	}

	public String getURL(){ return mUrl;}
	public String getCmd(){ return mCmd;}
	public IMUser getUser(){ return mUser;}
	public IMCallback getCallback(){ return mCallback;}
	public long getOffset(){ return mOffset;}
	public int getAfterReq(){ return mCmdAfter;}
	public IMTypeReq.type getType(){ return mType;}
	public Object getDoc(){ return mDocument;}
	
	/**
	 * Clears only the references; the command, type, offset, flag and JSON stay. After this,
	 * getURL returns null, so it must not run before the request is sent.
	 */
	public void clean(){
		mUser = null;
		mCallback = null;
		mDocument = null;
		mUrl  = null;
	}
	public JSONObject getCleanRight(){
		return mCleanRigth;
	}
	
	/**
	 * Returns the constructor's notSaveDate value unchanged.
	 */
	public boolean getSaveDate(){
		return mNotSaveDate;
	}
	
}
