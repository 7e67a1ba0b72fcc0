/*
 * Contract for logging a user in, optionally with a document, and decoding a JSON auth reply,
 * reporting results through a callback.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.thread.IMCallback;

import org.json.JSONObject;

interface IMRequestAuth {
	void login(IMUser user, IMCallback callback);
	void login(IMUser user, IMDocument doc, IMCallback callback)throws Exception;
	void decodeAuth(JSONObject jsonAuth, IMUser user, IMCallback callback)throws Exception;
}
