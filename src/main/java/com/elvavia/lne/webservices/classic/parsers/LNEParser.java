/*
 * Base class holding the two status checks shared by the parsers. checkSuccess handles the classic
 * boolean success field, and checkImmSuccess handles the newspaper server's string status.
 */
package com.elvavia.lne.webservices.classic.parsers;

import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import org.json.JSONException;
import org.json.JSONObject;

public class LNEParser {

	public void checkSuccess(JSONObject jsonResponse) throws JSONException, WebServiceException {
		if (!jsonResponse.getBoolean(ParsingKeys.SUCCESS)) {
			// The error code falls back from errcode to errorcode, then to -1. The message
			// defaults to the full response text.
			int errorCode = jsonResponse.optInt(ParsingKeys.ERRCODE, -1);
			if (errorCode == -1)
				errorCode = jsonResponse.optInt(ParsingKeys.ERRORCODE, -1);
			final String errorMessage = jsonResponse.optString(ParsingKeys.ERRMESSAGE,jsonResponse.toString());
			throw new WebServiceException(errorCode, errorMessage);
		}
	}

	public void checkImmSuccess(final JSONObject json) throws JSONException, WebServiceException {
		// A missing success key throws JSONException. Any value other than OK throws
		// WebServiceException, with code -1 and message ??? when those fields are absent.
		if (!json.getString(ParsingKeys.NP_SUCCESS).equals(ParsingKeys.NP_OK)) {
			final int code = json.optInt(ParsingKeys.NP_ERRCODE, -1);
			final String message = json.optString(ParsingKeys.NP_MESSAGE, "???");
			throw new WebServiceException(code, message);
		}
	}

}
