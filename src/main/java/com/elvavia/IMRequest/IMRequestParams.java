/*
 * Holds every argument of one queued request: command code, request kind, URL, user and callback,
 * plus whichever payload a given constructor fills in (document, document list, prefix,
 * publication id, offset, follow-up command, product, date range or JSON filters). Fields a
 * constructor does not take keep their defaults, so readers must know which constructor built the
 * object before trusting a getter. getPrefix turns a null prefix into an empty string, and clean
 * drops the main references once the request is done.
 */
package com.elvavia.IMRequest;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.thread.IMCallback;

import java.util.List;

import org.json.JSONArray;

public class IMRequestParams
{
	private String	mPrefix = null;

	private String	mIdPub = null;
	private String	mUrl;

	private IMProduct	mProduct;	
	private IMCallback	mCallback;
	private Object		mDocument;
	private IMUser		mUser = null;

	private IMTypeReq.type mType;
	
	/**
	 * Stays -1 when built by a constructor without a cmdWhat or cmd argument, so -1 means no
	 * command code was given.
	 */
	private int		mCmd = -1;
	private long	mOffset = 0;
	/**
	 * Only the fullest constructor and the one taking cmdWhat and cmdAfter set this, otherwise it
	 * reads back from getAfterReq as -1.
	 */
	private int		mCmdAfter = -1;

	private String mStartDate = null;	
	private String mEndDate = null;

	private JSONArray mFilters = null;
	
	/**
	 * Primitive field, so it is false unless the constructor taking a Boolean sets it; passing a
	 * null Boolean there fails with a NullPointerException when unboxing.
	 */
	private boolean mPush2Front;
	/**
	 * Filled only by the constructor taking a List of documents and read back through
	 * getDocs2addRights; that constructor leaves mDocument null.
	 */
	private List<IMDocument> mDocs = null;


	public IMRequestParams(IMUser _user, IMTypeReq.type __type, String _url, Object _document, IMCallback _callback, Boolean _push2front)
	{
		mUser = _user;
		mType = __type;
		mUrl = _url;
		mDocument = _document;
		mCallback = _callback;
		mPush2Front = _push2front;
	}

	public IMRequestParams(IMUser _user, IMTypeReq.type __type, String _url, List<IMDocument> _document, IMCallback _callback, int _cmd)
	{
		mUser = _user;
		mType = __type;
		mUrl = _url;
		mDocs = _document;
		mCallback = _callback;
		mCmd = _cmd;
	}
	
	/**
	 * Fullest form: besides the prefix, publication id and document it records a byte or item
	 * offset and the command to run after this one.
	 */
	public IMRequestParams(int cmdWhat, IMTypeReq.type __type, String _url, IMUser _user, IMCallback _callback, String _prefix, String _idPub, Object _document, long _offSet, int _cmdAfter)
	{
		mCmd = cmdWhat;
		mType = __type;
		mUser = _user;
		mUrl = _url;
		mCallback = _callback;
		mPrefix = _prefix;
		mIdPub = _idPub;
		mDocument = _document;
		mOffset = _offSet;
		mCmdAfter = _cmdAfter;
	}

	public IMRequestParams(int cmdWhat, IMTypeReq.type __type, String _url, IMUser _user, IMCallback _callback, String _prefix, String _idPub, Object _document)
	{
		mCmd = cmdWhat;
		mType = __type;
		mUser = _user;
		mUrl = _url;
		mCallback = _callback;
		mPrefix = _prefix;
		mIdPub = _idPub;
		mDocument = _document;
	}

	public IMRequestParams(int cmdWhat, IMTypeReq.type __type, String _url, IMUser _user, IMCallback _callback, String _prefix, String _idPub)
	{
		mCmd = cmdWhat;
		mType = __type;
		mUser = _user;
		mUrl = _url;
		mCallback = _callback;
		mPrefix = _prefix;
		mIdPub = _idPub;
	}

	public IMRequestParams(int cmdWhat, IMTypeReq.type __type, String _url, IMUser _user, IMCallback _callback, String _prefix)
	{
		mCmd = cmdWhat;
		mType = __type;
		mUser = _user;
		mUrl = _url;
		mCallback = _callback;
		mPrefix = _prefix;
	}
	

	public IMRequestParams(IMUser _user, IMTypeReq.type __type, String _url, Object _document, IMCallback _callback)
	{
		mUser = _user;
		mType = __type;
		mUrl = _url;
		mDocument = _document;
		mCallback = _callback;
	}

	
	public IMRequestParams(int cmdWhat, IMTypeReq.type __type, String _url, IMUser _user, IMCallback _callback)
	{
		mCmd = cmdWhat;
		mType = __type;		
		mUser = _user;
		mUrl = _url;
		mCallback = _callback;
	}

	public IMRequestParams(int cmdWhat, IMTypeReq.type __type, String _url, IMUser _user, IMProduct product, IMCallback _callback)
	{
		mCmd = cmdWhat;
		mType = __type;
		mUrl = _url;
		mUser = _user;
		mProduct = product;
		mCallback = _callback;
	}

	public IMRequestParams(IMUser _user, IMTypeReq.type __type, String _url, Object _document, IMCallback _callback, int cmdWhat, int cmdAfter)
	{
		mUser = _user;
		mType = __type;
		mUrl = _url;
		mDocument = _document;
		mCallback = _callback;
		mCmd = cmdWhat;
		mCmdAfter = cmdAfter;
	}

	/**
	 * This overload and the next differ only in the last parameter type, so a call passing a bare
	 * null there does not compile without a cast.
	 */
	public IMRequestParams(int cmdWhat, IMTypeReq.type __type, String _url, IMUser _user, String startDate, String endDate, IMCallback _callback, String _prefix)
	{
		mCmd = cmdWhat;
		mType = __type;		
		mUser = _user;
		mUrl = _url;
		mCallback = _callback;
		mPrefix = _prefix;
		mStartDate = startDate;
		mEndDate = endDate;
	}


	public IMRequestParams(int cmdWhat, IMTypeReq.type __type, String _url, IMUser _user, String startDate, String endDate, IMCallback _callback, JSONArray filters)
	{
		mCmd = cmdWhat;
		mType = __type;		
		mUser = _user;
		mUrl = _url;
		mCallback = _callback;
		mStartDate = startDate;
		mEndDate = endDate;
		mFilters = filters;
	}

	
	public String getIdPub() 		{ return mIdPub; }
	/**
	 * Lazily replaces null with an empty string and stores it, so callers can concatenate the
	 * prefix without a null check; after clean it becomes null again and the next call restores
	 * the empty string.
	 */
	public String getPrefix() 		{ if (mPrefix == null) mPrefix = ""; return mPrefix; }
	public String getURL() 			{ return mUrl; }

	public int	getCmd() 			{ return mCmd; }
	public IMUser getUser()			{ return mUser; }
	public IMCallback getCallback()	{ return mCallback; }
	public long getOffset() 		{ return mOffset; }
	public int getAfterReq()		{ return mCmdAfter; }
	public IMTypeReq.type getType()	{ return mType; }
	public Object getDoc() 			{ return mDocument; }
	public IMProduct getProduct() 	{ return mProduct; }
	public boolean getPush2Front() 	{ return mPush2Front; }
	
	/**
	 * Clears only the six reference fields; command codes, type, offset, dates, filters, product,
	 * document list and push flag keep their values, so getCmd or getType still answer after
	 * cleaning while getURL, getUser, getCallback and getDoc return null.
	 */
	public void clean()
	{
		mPrefix = null;
		mIdPub = null;
		mUser = null;
		mCallback = null;
		mDocument = null;
		mUrl = null;
	}
	
	public String getStartDate() { return mStartDate; }
	public String getEndDate() { return mEndDate; }
	public JSONArray getFilters() { return mFilters; }
	
	public List<IMDocument> getDocs2addRights() { return mDocs; }
}
