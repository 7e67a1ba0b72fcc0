/*
 * Abstract contract for a user account that the request layer reads when it builds server calls.
 * It covers credentials and their MD5 form, session and token, device, reading progress,
 * subscription, allowed devices, and a mode given both as a string and as an int.
 */
package com.elvavia.IMObjects;

import android.content.Context;

import com.elvavia.common.deviceutility.IMDevice;

import java.util.List;

public abstract class IMUser {

	public static final String	ANONYMOUS_ID	= "0";
	
	/**
	 * Each mode is a distinct bit (1, 2, 4, 8). IMRequest compares getIntMode() with
	 * MODE_ANONYMOUS by equality, so a combined value such as MODE_ANONYMOUS|MODE_LOGIN counts as
	 * non-anonymous there.
	 */
	public static final int MODE_ANONYMOUS = 0x00000001;
	public static final int MODE_LOGIN = 0x00000002;
	public static final int MODE_LOGINMD5 = 0x00000004;
	public static final int MODE_EXTUSER = 0x00000008;

	
	public abstract String getLogin();

	public abstract void setLogin(String _login);

	public abstract String getPassword();

	public abstract String getMD5Login();

	public abstract void setPassword(String _password) throws Exception;

	public abstract String getUserIsAutlog();

	protected abstract void setUserIsAutlog(boolean pUserIsAutlog);

	public abstract String getIdUser();

	public abstract void setIdUser(String idUser);

	public abstract String getToken();

	public abstract void setToken(String _token);

	public abstract IMDevice getDevice();

	public abstract void setDevice(IMDevice _device);

	public abstract String getProfile();

	public abstract void setProfile(String _profile);

	public abstract String getMode();

	public abstract String getIdSession();

	public abstract void setIdSession(String _idSession);

	public abstract long getLastGetSessionAttempt();

	public abstract void setLastGetSessionAttempt(long _lastGetSessionAttempt);

	public abstract IMDocument getLastDocRead();

	protected abstract void setLastDocRead(IMDocument pLastDocRead);

	public abstract int getLastPageRead();

	protected abstract void setLastPageRead(int pLastPageRead);

	public abstract boolean isSuscribed();

	public abstract List<String> getDeviceAllowed();

	public abstract boolean getCurrentDeviceIsAllowed();

	public abstract int getIntMode();

	public abstract void setIntMode(int _intmode);

	/**
	 * IMRequest.buildJson calls this only on SDK 18 and above, and leaves deviceDescription out of
	 * the request when it throws.
	 */
	public abstract String getDeviceAdminUser(Context context) throws Exception;
	
}
