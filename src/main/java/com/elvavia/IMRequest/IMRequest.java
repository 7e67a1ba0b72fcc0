/*
 * Base of the server request layer. init() reads app config and the package version, then starts
 * one HandlerThread whose handler runs _handlerJSONCallback, so requests posted through
 * sendRequestToThread are sent one at a time off the caller's thread. Before a request posted with
 * code 1 is sent, verifyTime compares the clock with the last stored send time; a clock that went
 * backwards ends in a time-machine error and stopAllRequest. Subclasses supply the sending,
 * parsing, command naming and downloading. This class assembles the request JSON, flattens
 * responses into ContentValues, and maps server codes and exceptions to IMMError types that it
 * reports through IMCallback.
 */
package com.elvavia.IMRequest;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.common.Crypto;
import com.elvavia.common.JSonSender;
import com.elvavia.immanager.R;
import com.elvavia.thread.IMCallback;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMRequest {

	/**
	 * Keys whose object values parseData keeps whole as JSON text instead of flattening them; they
	 * are static and shared by every instance.
	 */
	protected static String	_rid						= "rid";
	protected static String	_prid						= "prid";

	/**
	 * Returned by getlist(); this class never fills it.
	 */
	protected List<ContentValues>	_list;
	protected Boolean				_network;

	protected Context				_context;
	/**
	 * init replaces this with the package versionName; it stays NotDefined if the package lookup
	 * fails, and it is sent as the app version in every request.
	 */
	public String					_verApp					= "NotDefined";

	protected String				_command;

	protected JSonSender			js;

	protected JSONObject			_keywords;
	protected String				ErrCode					= "errCode";
	protected String				Success					= "success";

	/**
	 * -1 means no update count yet; resetUpdate restores it.
	 */
	protected int					_update_count			= -1;

	// sync documents
	protected int					numberOfDocumentDownloadsInProgress	= 0;
	/**
	 * Default only; init overwrites it with the configured value.
	 */
	protected int					mMaxSimultDownload	= 3;

	protected Looper				_looperRequestJSON;
	protected Handler				_handlerRequestJSON;
	protected Handler				_handlerRequestDownload;
	
	public String URL_SLA;

	/**
	 * Runs on the request thread, keyed on the code passed to sendRequestToThread. Codes 1 and 4
	 * break out of the switch to the shared send below; every other code returns inside the
	 * switch.
	 */
	protected Handler.Callback		_handlerJSONCallback	= new Handler.Callback() {

																@Override
																public boolean handleMessage(Message msg) {
																	switch (msg.what) {
																	case 1:
																		// do a SLA before sending
																		boolean sla = false;
																		try {
																			// If verifyTime throws, sla stays false and the
																			// request is rejected as if the clock had gone back.
																			sla = verifyTime();
																		} catch (Exception e) {
																		}
																		// With a null obj there is no callback to notify, so
																		// the result is ignored; the send below is skipped
																		// as well, because obj is null.
																		if (!sla && msg.obj != null) {
																			IMRequestParams message = (IMRequestParams) msg.obj;
																			errorMessageByErrorCode(
																					IMMError.Type.IMMErrorTimeMachine,
																					null, message.getCallback());
																			// Returning here drops this request; cancelling the
																			// rest is left to the subclass's stopAllRequest.
																			stopAllRequest();
																			return true;
																		}
																		break;
																	// Code 4 skips the clock check and goes straight to
																	// the send below.
																	case 4:
																		break;
																	case 72:
																		if (msg.obj != null) {
																			_sendOjd((IMDocument) msg.obj);
																		}
																		return true;
																	case 78:
																	case 79:
																		// purchase requests report their own error type
																		if (msg.obj != null) {
																			IMRequestParams purchase = (IMRequestParams) msg.obj;
																			try {
																				sendJSON(purchase);
																			} catch (Exception E) {
																				E.printStackTrace();
																				// Code 78 is reported as a prepare-purchase failure
																				// and 79 as a synchronize-purchase failure, instead
																				// of mapping the exception type.
																				IMMError.Type type = msg.what == 78
																						? IMMError.Type.IMMErrorTypePreparePurchase
																						: IMMError.Type.IMMErrorTypeSynchronizePurchase;
																				if (purchase.getCallback() != null) {
																					purchase.getCallback().doExecuteDirectWithParam(0, 54, type);
																				}
																			}
																		}
																		return true;
																	// Unknown codes are consumed and ignored.
																	default:
																		return true;
																	}
																	if (msg.obj != null) {
																		IMRequestParams models = (IMRequestParams) msg.obj;
																		try {
																			sendJSON(models);
																		} catch (Exception E) {
																			E.printStackTrace();
																			// Maps the exception to an IMMError type and reports
																			// it on the request's own callback.
																			errorMessageByException(
																					E,
																					(IMDocument) models.getDoc(),
																					models.getCallback());
																		}
																	}

																	return true;
																}

															};

	/**
	 * Must run before any request is posted, since start() creates the handler that
	 * sendRequestToThread needs.
	 */
	protected void init(Context context) {
		mMaxSimultDownload = AppConfig.getMaxSimultaneousDownload();
		URL_SLA = AppConfig.getURL_AUTH();
		
		_context = context;
		try {
			_verApp = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		start();
	}

	protected void start() {
		// One thread per instance handles JSON requests in posting order, apart from those pushed
		// to the front.
		HandlerThread _htRJSON = new HandlerThread("thread Request Json");
		_htRJSON.start();
		_looperRequestJSON = _htRJSON.getLooper();
		_handlerRequestJSON = new Handler(_looperRequestJSON,
				_handlerJSONCallback);
	}

	public void setNetwork(Boolean value) {
		_network = value;
	}

	public void stop() {
		// Quitting discards queued messages, so requests not yet handled are neither sent nor
		// reported.
		_looperRequestJSON.quit();
	}

	abstract public void addRightForDocuments(List<IMDocument> mListDocuments,
			IMUser user, IMCallback pIMReq);

	abstract public void downloadDocument(Object pObj, IMUser user,
			IMCallback pIMReq, int contentToDownload);

	abstract public void downloadDocument(Object pObj, IMUser user,
			IMCallback pIMReq);

	abstract public void downloadDocumentPause(Object pObj, IMUser user);

	abstract public void stopAllRequest();

	abstract protected JSONObject validateJSON(Object JSONData, IMCallback pIMReq)
			throws JSONException;

	abstract protected void sendJSON(IMRequestParams message) throws Exception;

	/**
	 * Posts the message with what = idMessage. push2Front requests jump the queue at once and all
	 * others are delayed 150 ms. A dead or interrupted thread is only logged, and any exception,
	 * such as a null handler before init, is printed and swallowed, so the caller gets no failure
	 * signal.
	 */
	protected void sendRequestToThread(Handler handler,
			IMRequestParams message, int idMessage) {
		Message m;
		try {
			Log.d(getClass().getName(), "sendRequestToThread handler : "
					+ handler.getLooper().getThread().getId() + " message : "
					+ idMessage);
			m = handler.obtainMessage(idMessage, message);
			if (handler.getLooper().getThread().isInterrupted()) {
				Log.e(getClass().getName(), "MessageFailed thread is interropted");
			}
			if (handler.getLooper().getThread().isAlive() == false) {
				Log.e(getClass().getName(), "MessageFailed thread is not alive");
			}

			if (message != null && message.getPush2Front()) {
				if (handler.sendMessageAtFrontOfQueue(m) == false) {
					Log.e(getClass().getName(), "MessageFailed");
				}
			}else if (handler.sendMessageDelayed(m, 150) == false) {
				Log.e(getClass().getName(), "MessageFailed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	abstract protected void sendJSON2Server(Object... ObjectJSONforSERVER)
			throws Exception;

	abstract protected void decodeJSON(Object... ObjectJSONforSERVER)
			throws Exception;

	abstract protected JSONObject getValueJsonForRequest(IMUser user2, boolean crypted)
			throws JSONException;

	/**
	 * Returns the lowercase hex MD5 of the password, 32 characters long. Each byte is zero-padded,
	 * so 0x0A becomes 0a, not a. If MD5 is unavailable, the plain password is returned. The bytes
	 * come from the platform default charset.
	 */
	protected String getMD5PWD(IMUser user) {
		String plainText = user.getPassword();
		String password = plainText;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());

			byte[] mdbytes = md.digest();

			// convert the bytes to hex format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				String hexString = Integer.toHexString(0xff & mdbytes[i]);
				while (hexString.length() < 2)
					hexString = "0" + hexString;
				sb.append(hexString);
			}
			password = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return password;
	}

	public List<ContentValues> getlist() {
		return _list;
	}

	abstract protected String getStringCMD(int CMD, int modePURBIN,
			String RequestinCryptedPURBIN);

	abstract protected int getRequestTypeFromCommand(String cmd);

	/**
	 * Flattens a JSON object into values. Nested objects are merged into the same flat map, so a
	 * nested key can overwrite an outer key of the same name. rid and prid objects are stored
	 * whole as JSON text. Example: {"a":{"b":1},"rid":{"x":2}} gives b="1" and rid="{\"x\":2}".
	 */
	protected static ContentValues parseData(JSONObject user,
			ContentValues values) throws JSONException {
		Iterator<String> iter = user.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = null;
			try {
				// Throws for values that are not objects, and the catch then reads them as
				// strings.
				Object bebe = user.getJSONObject(key);

				if (key.equals(_prid) || key.equals(_rid)) {
					value = bebe.toString();
					values.put(key, value);
				} else
					{
					parseData((JSONObject) bebe, values);
					}

			} catch (Exception e) {
				value = user.getString(key);
			}
			if (value != null)
				values.put(key, value);
		}
		return values;
	}

	protected ContentValues getDocInList(JSONObject JSONToParse,
			boolean isListUserDoc) {
		ContentValues values = new ContentValues();
		try {
			// User document lists are parsed as they are; other responses use their lastDoc object
			// when there is one.
			if (isListUserDoc)
				parseData(JSONToParse, values);
			else if (JSONToParse.has("lastDoc"))
				parseData(JSONToParse.getJSONObject("lastDoc"), values);
			else
				parseData(JSONToParse, values);
		}

		catch (JSONException E) {
			E.printStackTrace();
			// Null tells the caller the response was malformed.
			values = null;
		}

		return values;
	}

	protected boolean responseIsOk(JSONObject JSONToParse, IMCallback pIMReq)
			throws JSONException {
		// Throws JSONException when the success key is missing; any value other than exactly OK
		// counts as failure.
		return JSONToParse.getString(Success).equals("OK");
	}

	/**
	 * Returns the last non-anonymous user in list order, or null for an empty list or when all
	 * users are anonymous.
	 */
	public IMUser getUserSynchro(List<IMUser> mListUsers) {
		IMUser user = null;
		for (IMUser users : mListUsers) {
			if (users.getIntMode() != IMUser.MODE_ANONYMOUS) {
				user = users;
			}
		}
		return user;
	}

	/**
	 * Returns the last user whose mode equals MODE_ANONYMOUS, or null if there is none.
	 */
	public IMUser getUserAnonymous(List<IMUser> mListUsers) {
		IMUser user = null;
		for (IMUser users : mListUsers) {
			if (users.getIntMode() == IMUser.MODE_ANONYMOUS) {
				user = users;
			}
		}
		return user;
	}

	protected void errorMessageByErrorCode(IMMError.Type code,
			IMDocument pIMDoc, IMCallback pIMReq) {
		if (pIMReq != null) {
			// Every error goes through this one callback call, with 0 and 54 fixed and the
			// IMMError type as the parameter; a null callback drops the error silently.
			pIMReq.doExecuteDirectWithParam(0, 54, code);
		}
	}

	protected void errorMessageByException(Exception E, IMDocument pIMDoc,
			IMCallback pIMReq) {
		IMMError.Type code;

		code = transformExecptionCode(E);

		try {
			E.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (pIMReq != null)
			pIMReq.doExecuteDirectWithParam(0, 54, code);

	}

	protected void errorMessageByCode(int code, IMDocument pIMDoc,
			IMCallback pIMReq) {
		IMMError.Type IMcode;

		IMcode = transformErrorCode(code);

		errorMessageByErrorCode(IMcode, pIMDoc, pIMReq);
	}

	/**
	 * Several server codes share a type, and any code not listed, including 0, becomes
	 * IMMErrorUnKnow.
	 */
	protected IMMError.Type transformErrorCode(int code) {
		IMMError.Type codeMessage = IMMError.Type.IMMErrorUnKnow;
		switch (code) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 9:
		case 16:
			codeMessage = IMMError.Type.IMMErrorTypeServerElvaviaCode;
			break;
		case 5:
			codeMessage = IMMError.Type.IMMErrorTypeServerUserBadSession;
			break;
		case 6:
		case 7:
		case 12:
			codeMessage = IMMError.Type.IMMErrorTypeServerUserUnknow;
			break;
		case 11:
			codeMessage = IMMError.Type.IMMErrorTypeServerMaintenanceCode;
			break;
		case 67108866:
			codeMessage = IMMError.Type.IMMErrorTypeServerDownloadFileReachQuota;
			break;
		case 83886084:
			codeMessage = IMMError.Type.IMMErrorTypeUserAlreadyExists;
			break;
		case 17825795:
			codeMessage = IMMError.Type.IMMErrorDownloadedFileCannotCopy;
			break;
		case 285212673:
			codeMessage = IMMError.Type.IMRequestFailErrorCode;
			break;
		case 285212674:
			codeMessage = IMMError.Type.IMMErrorDownloadedMD5DontMatch;
			break;
		default:
			codeMessage = IMMError.Type.IMMErrorUnKnow;
			break;
		}

		return codeMessage;
	}

	/**
	 * Other exceptions, including generic IOExceptions, stay IMMErrorUnKnow. Example: a failed
	 * host lookup throws UnknownHostException and is reported as no connection.
	 */
	protected IMMError.Type transformExecptionCode(Exception E) {
		IMMError.Type code = IMMError.Type.IMMErrorUnKnow;

		if (E instanceof JSONException)
			code = IMMError.Type.IMMErrorTypeServerBadFormedJsonCode;

		if (E instanceof SocketException || E instanceof SocketTimeoutException) {
			code = IMMError.Type.IMMErrorTimeOut;
		}
		// Pas de réseaux
		if (E instanceof UnknownHostException
				|| E instanceof ConnectTimeoutException) {
			code = IMMError.Type.IMRequestNoConnectionErrorCode;
		}
		return code;

	}

	// Downloader
	protected abstract int getNbDownloading();

	/**
	 * Delegates to the subclass count, not to a field of this class.
	 */
	public int getNumberOfDocumentDownloadsInProgress() {
		return getNbDownloading();
	}

	public void setKeyWords(JSONObject keywords) {

	}

	public int getUpdateCount() {
		return _update_count;
	}

	public void resetUpdate() {
		_update_count = -1;
	}
	
	/**
	 * throw exception if cant get time sla
	 */
	protected boolean verifyTime() throws Exception {
		// do a SLA
		boolean sla;
		SharedPreferences shared;
		SharedPreferences.Editor edit;
		shared = PreferenceManager.getDefaultSharedPreferences(_context);
		edit = shared.edit();

		// Stores the current time on every call and returns true only when now is strictly later
		// than the stored time, so a clock set backwards is caught across app runs. The first call
		// has nothing to compare and passes. Example: stored 10:00:05 and now 10:00:05.300 passes,
		// because the stored text has no milliseconds; now 09:59:00 fails.
		String loginTime = shared.getString("loginTime", null);
		SimpleDateFormat mFormatterSla = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar _calendar = Calendar.getInstance();
		Date _date = _calendar.getTime();

		if (loginTime == null) {
			// le premier
			sla = true;
			edit.remove("loginTime");
			edit.apply();
			edit.putString("loginTime",
					mFormatterSla.format(_date.getTime()));
			edit.apply();
			return sla;
		}

		// Throws ParseException if the stored text does not match the pattern; the handler then
		// treats the check as failed.
		_calendar.setTime(mFormatterSla.parse(loginTime));
		Date _last = _calendar.getTime();
		// The new time is saved whatever the comparison gives, so after one failed check the next
		// request compares against the rolled-back time and passes.
		edit.remove("loginTime");
		edit.apply();
		edit.putString("loginTime", mFormatterSla.format(_date.getTime()));
		edit.apply();
		// verifie la date
		return _date.after(_last);
	}

	
	/**
	 * 
	 * @param user 
	 * @param methode command name
	 * @param params auth values, crypted when bCryptedCommand is set
	 * @param cparams command parameters, crypted when bcparams is set
	 * @return the request JSON
	 * @throws Exception 
	 */
	protected JSONObject buildJson(IMUser user, String methode,
			JSONObject params, JSONObject cparams, boolean bCryptedCommand, boolean bcparams) throws Exception {
		// Builds {version, cmd, os, immAppId, auth, params or cparams}. With bCryptedCommand,
		// auth.crypted is jdly and auth.value is the hex of the encrypted params; otherwise
		// auth.crypted is none and auth.value holds the plain params.
		Crypto cryp = new Crypto();
		JSONObject value = new JSONObject();
		JSONObject json_after;
		String crypted = "none";
		if (bCryptedCommand) {
			crypted = "jdly";
		}
		value.put("crypted", crypted);

		JSONObject justverifDevice = new JSONObject();
		justverifDevice.put("id", user.getDevice().getDeviceId());
		justverifDevice.put("sgn", user.getDevice().getDeviceSignature());
		justverifDevice.put("sgn_ver", "6.0");
		justverifDevice.put("manufacturer", user.getDevice()
				.getDeviceManufacturer());
		justverifDevice.put("model", user.getDevice().getDeviceModel());

		// Adds the device identity into the caller's own params object.
		params.put("device", justverifDevice);

		// The encrypted form is computed even when the plain params are sent.
		String mess2 = Crypto.bytesToHex(cryp.encrypt(params.toString()));

		if (!bCryptedCommand) {
			value.put("value", params);
		} else {
			value.put("value", mess2);
		}

		try {
			// deviceDescription is sent only on SDK 18 and above, and left out if
			// getDeviceAdminUser throws.
			if(Build.VERSION.SDK_INT >= 18)
				value.put("deviceDescription", user.getDeviceAdminUser(_context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		json_after = new JSONObject();
		try {
			// If the library version lookup fails, flat dlylib and ver fields are sent instead of
			// the version object.
			json_after.put("version", getLibrariesVersion());
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error get Elvavia libs version");
			json_after.put("dlylib", "6.1.5");
			json_after.put("ver", _verApp);
		}

		json_after.put("cmd", methode);
		json_after.put("os", "android " + android.os.Build.VERSION.RELEASE);
		json_after.put("immAppId", AppConfig.getIMMAPPID());
		json_after.put("auth", value);
		if (cparams != null) {
			String mess;
			JSONObject paramstoken_after,paramsPhenix_after;
			// A request with androidToken splits cparams: androidToken, commandId and docIds go
			// into the encrypted payload and the rest into plain params. Example: {androidToken:t,
			// commandId:5, x:1} with bcparams set gives params {x:1} and cparams.value = hex of
			// encrypted {androidToken:t, commandId:5}.
			if(cparams.has("androidToken")){
				paramstoken_after = new JSONObject();
				paramsPhenix_after = new JSONObject(cparams.toString());
				paramstoken_after.put("androidToken", cparams.get("androidToken"));
				paramsPhenix_after.remove("androidToken");
				if(cparams.has("commandId")){
					paramstoken_after.put("commandId", cparams.get("commandId"));
					paramsPhenix_after.remove("commandId");
				}
				if(cparams.has("docIds")){
					paramstoken_after.put("docIds", cparams.get("docIds"));
					paramsPhenix_after.remove("docIds");
				}
				mess = Crypto.bytesToHex(cryp.encrypt(paramstoken_after.toString()));
				json_after.put("params", paramsPhenix_after);
			}else{
				mess = Crypto.bytesToHex(cryp.encrypt(cparams.toString()));
			}
			
			JSONObject jsoncparams = new JSONObject();
			// Without bcparams, the full cparams is sent plain under params and replaces any split
			// version put there above.
			if (!bcparams)
				json_after.put("params", cparams);
			else {
				jsoncparams.put("crypted", "jdly");
				jsoncparams.put("value", mess);
				json_after.put("cparams", jsoncparams);
			}
		}
		return json_after;
	}

	/**
	 * 
	 * @return JSONObject {"app":"x.x.x", "dlc":"x.x.x", "dly":"x.x.x",
	 *         "mng":"x.x.x", "rdr":"x.x.x"}
	 * @throws Exception
	 */
	public JSONObject getLibrariesVersion() throws Exception {
		Resources res = _context.getResources();
		// The two arrays are parallel: libs[i] names the package whose BuildConfig is read, and
		// libsJson[i] is the key its version is reported under.
		String[] libs = res.getStringArray(R.array.libs_mane);
		String[] libsJson = res.getStringArray(R.array.libsjson_mane);

		JSONObject versionLib = new JSONObject();
		versionLib.put("app", _verApp);
		versionLib.put("mng", "6.1.5");

		for (int i = 0; i < libs.length; i++) {
			String libname = libs[i];
			try {
				// find les builconfig
				Class<?> cc = Class.forName("com.elvavia." + libname
						+ ".BuildConfig");
				java.lang.reflect.Field f = cc.getField("VERSION_NAME");
				versionLib.put(libsJson[i], f.get(null));
			} catch (Exception e) {
				if ("dlc".equals(libsJson[i])) {
					Log.e(getClass().getName(), "Error dlc not found!");
				}
			}

		}

		return versionLib;
	}
	/**
	 * Empty hook run on the request thread for message code 72; subclasses override it.
	 */
	protected void _sendOjd(IMDocument document) {
	}
	
	protected void sendOjd(IMDocument document){
	}
}
