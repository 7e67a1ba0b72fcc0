/*
 * Holds one user's login, encrypted password, session, device, profile, allowed devices and
 * reading position in an IMDUser record, and exposes them through the IMUser accessors. The
 * password is stored as hex text of the Crypto encryption and decrypted again on every read. The
 * MD5 of the login is computed lazily and cached in _loginMd5; setLogin and clear reset the cache.
 * setState keeps the subscription flag in step with the state enum. The integer mode picks the
 * request value that getMode returns and tells getMD5Login whether the login is already hashed.
 */
package com.elvavia.immanager;

import android.content.Context;
import android.util.Log;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.common.Crypto;
import com.elvavia.common.deviceutility.IMDevice;

import java.security.MessageDigest;
import java.util.List;

/**
 * 
 * User management class
 * 
 */
class IMUserBusiness extends IMUser {

	public static String MODE_SESSION = "session";
	private Crypto _crypto = new Crypto();
	private IMDUser _user = new IMDUser();
	/**
	 * Cached lowercase hex MD5 of _user.login; null means it has not been computed yet.
	 */
	private String _loginMd5;

	/**
	 * The user subscription states.
	 */
	public static enum IMDUserState {
		IMDUserStateOk, IMDUserStateNoRight, IMDUserStateSubscriptionExpired, IMDUserStateUndefined
	}

	/**
	 * Written only through setState in this class, so the isSuscribed flag always matches it here.
	 */
	protected IMDUserState _state;

	public IMUserBusiness(int mode) {
		_user.mode = mode;
		// Starting as Undefined means setState leaves isSuscribed false until a real state is set.
		setState(IMDUserState.IMDUserStateUndefined);
	}

	@Override
	public void setLogin(String login) {
		_user.login = login;
		// Drops the cached hash so the next getMD5Login call hashes the new login.
		_loginMd5 = null;
	}

	@Override
	public void setPassword(String pwd) throws Exception {
		// Stores the encrypted bytes as hex text, which getPassword reverses; if encryption
		// throws, the previous value is kept.
		_user.pwd = Crypto.bytesToHex(_crypto.encrypt(pwd));
	}

	@Override
	public void setIntMode(int mode) {
		_user.mode = mode;
	}

	@Override
	public void setIdUser(String idUser) {
		// A null id is stored as an empty string, so after this setter getIdUser never returns
		// null.
		if (idUser != null)
			_user.idUser = idUser;
		else
			_user.idUser = "";
	}

	@Override
	public void setToken(String token) {
		_user.token = token;
	}

	@Override
	public void setIdSession(String idSession) {
		_user.idSession = idSession;
	}

	@Override
	public void setDevice(IMDevice device) {
		_user.device = device;
	}

	@Override
	public void setLastGetSessionAttempt(long lastAttempt) {
		_user.lastGetSessionAttempt = lastAttempt;
	}

	@Override
	protected void setUserIsAutlog(boolean isAutolog) {
		_user.autolog = isAutolog;
	}

	@Override
	public String getLogin() {
		return _user.login;
	}

	@Override
	public String getMD5Login() {
		String ret = "";
		// Mode 4: the login is already an MD5 hash
		if (_user.mode == 4) {
			ret = _user.login;
		} else {
			// Hashes only when nothing is cached; an empty cached value is treated the same as
			// null.
			if (_loginMd5 == null || "".equals(_loginMd5)) {
				try {
					MessageDigest m = MessageDigest.getInstance("MD5");
					_loginMd5 = _user.login;
					// getBytes uses the platform default charset; a null login throws here and
					// falls into the catch below.
					m.update(_loginMd5.getBytes());
					byte[] digest = m.digest();
					StringBuilder hexString = new StringBuilder();
					for (byte b : digest) {
						// Masking with 0xFF turns the signed byte into 0..255, e.g. byte -1 gives
						// "ff" and byte 10 gives "a", which the loop pads to "0a"; a 16-byte
						// digest yields 32 characters.
						String hex = Integer.toHexString(0xFF & b);
						while (hex.length() < 2)
							hex = "0" + hex;
						hexString.append(hex);
					}
					_loginMd5 = hexString.toString();
					ret = _loginMd5;
				} catch (Exception e) {
					// On failure the cache is cleared and the caller gets null rather than an
					// empty string.
					_loginMd5 = null;
					ret = null;
					Log.e(this.getClass().getName(), "get MD5 Login", e);
				}
			} else {
				ret = _loginMd5;
			}
		}
		return ret;
	}

	@Override
	public String getPassword() {
		String ret = "";
		
		// An empty stored password is returned as is, skipping decryption.
		if (_user.pwd.equals(ret)) {
			ret = _user.pwd;
		}
		else
		{
			// Decrypts the stored hex to bytes, re-encodes them as hex, then decodes that hex to
			// text and trims surrounding whitespace.
			byte[] decryptedHex = _crypto
					.decryptHex(_user.pwd);
			String decryptedHexToString = Crypto
					.bytesToHex(decryptedHex);
			ret = Crypto
					.convertHexToString(decryptedHexToString)
					.trim();
		}
		return ret;
	}

	@Override
	public String getToken() {
		return _user.token;
	}

	@Override
	public IMDevice getDevice() {
		return _user.device;
	}

	@Override
	public String getMode() {
		String ret = "";
		// Maps the numeric user mode to its request value
		switch (_user.mode) {
		case 2:
			ret = "login";
			break;
		case 4:
			ret = "loginmd5";
			break;
		case 1:
			ret = "anonymous";
			break;
		case 8:
			ret = "extuserId";
			break;
		}
		return ret;
	}

	@Override
	public int getIntMode() {
		return _user.mode;
	}

	@Override
	public String getIdSession() {
		return _user.idSession;
	}

	@Override
	public String getIdUser() {
		return _user.idUser;
	}

	@Override
	public String getUserIsAutlog() {
		if (!_user.autolog) {
			return "N";
		} else {
			return "Y";
		}
	}

	@Override
	public long getLastGetSessionAttempt() {
		return _user.lastGetSessionAttempt;
	}

	@Override
	protected void setLastDocRead(IMDocument lastdocread) {
		_user.lastdocread = lastdocread;
	}

	@Override
	protected void setLastPageRead(int nbPage) {
	    _user.lastpageread = nbPage;
	}	
	
	@Override
	public IMDocument getLastDocRead() {
		return _user.lastdocread;
	}

	@Override
	public int getLastPageRead() {
        return _user.lastpageread;
	}

	public void setState(IMDUserState use) {
		_state = use;
		// Only IMDUserStateOk sets the flag; NoRight, SubscriptionExpired and Undefined all clear
		// it.
		_user.isSuscribed = (_state == IMDUserState.IMDUserStateOk);
	}

	@Override
	public boolean isSuscribed() {
		return _user.isSuscribed;
	}


	/**
	 * Resets credentials, session and last document, but keeps mode, idUser, device, profile, last
	 * page, state and allowed devices.
	 */
	public void clear() {
		_user.token = "";
		_user.login = "";
		_loginMd5 = null;
		_user.pwd = "";
		_user.idSession = "";
		_user.autolog = false;
		_user.lastdocread = null;		
	}

	@Override
	public void setProfile(String profile) {
		// A null profile falls back to "STD".
		if (profile != null)
			_user.profile = profile;
		else
			_user.profile = "STD";
	}

	@Override
	public String getProfile() {
		return _user.profile;
	}

	@Override
	public String getDeviceAdminUser(Context context) throws Exception {
		// Always returns null here.
		return null;
	}
	
	@Override
	public boolean getCurrentDeviceIsAllowed()
	{
		return _user.currentDeviceIsAllowed;
	}
	/**
	 * Set a boolean to say if the current device is allowed or not.
	 * 
	 * @param currentDeviceIsAllowed
	 */
	public void setCurrentDeviceIsAllowed(boolean currentDeviceIsAllowed) {
		
		_user.currentDeviceIsAllowed = currentDeviceIsAllowed;
		
	}
	
	@Override
	public List<String> getDeviceAllowed()
	{
		return _user.devicesAllowed;
	}
	/**
	 * Set a list. Each entry is a String, which is a string representation of an allowed DeviceId 
	 * 
	 * @param devicesAllowed
	 */
	public void setDeviceAllowed(List<String> devicesAllowed) {
		_user.devicesAllowed = devicesAllowed;		
	}
}
