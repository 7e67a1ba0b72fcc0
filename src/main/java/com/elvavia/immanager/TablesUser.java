/*
 * Column name constants for the user table: device id, login, password, autolog flag and session
 * id, plus those inherited from IMDBColumns.
 */
package com.elvavia.immanager;

import com.elvavia.IMStoreManager.IMDBColumns;

/**
 * User table column names.
 *
 */
public class TablesUser extends IMDBColumns{

	public static final String DEVICE_ID = "deviceId";
	public static final String LOGIN = "login";
	public static final String PWD = "pwd";
	public static final String AUTOLOG = "autolog";
	public static final String SESSIONID = "sessionId";
}
