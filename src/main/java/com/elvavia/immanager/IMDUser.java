/*
 * Session and account record for the user: credentials, session ids, subscription and device
 * permission flags, the list of allowed devices, and the last page and document read.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.common.deviceutility.IMDevice;

import java.util.ArrayList;
import java.util.List;

class IMDUser {
	public String token = "";
	/**
	 * Profile defaults to "STD".
	 */
	public String profile = "STD";
	public int mode = 0;
	public String login = "";
	public String pwd = "";
	public String idSession = "";
	public String idUser = "";
	public boolean autolog = false;
	public boolean isSuscribed = true;
    public boolean currentDeviceIsAllowed = true;
    public List<String> devicesAllowed = new ArrayList<String>();
    public long lastGetSessionAttempt;
    public IMDevice device;
    public int lastpageread;
    public IMDocument lastdocread;
}
