/*
 * Reads login, registration and user-update responses. pullParseLogin checks the status, requires
 * a user id, and reads the type, credits, names, subscriptions and English flag. It then picks the
 * notification settings, which are fixed defaults on registration and the server's arrays
 * otherwise. pullParseUpdateUser only validates the status.
 */
package com.elvavia.lne.webservices.classic.parsers;

import com.elvavia.lne.manager.enums.UserType;
import com.elvavia.lne.manager.models.LNESubscription;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LNEUserParser extends LNEParser {

	public LNEUser pullParseLogin(JSONObject jsonResponse,
			String email, String password, boolean registration) throws JSONException,
			WebServiceException, ParseException {

		checkSuccess(jsonResponse);

		// The literal text "null" is rejected along with a Java null, with code -2. A missing key
		// throws JSONException instead.
		final String id = jsonResponse.getString(ParsingKeys.USER_ID);
		if (id == null || id.equals("null"))
			throw new WebServiceException(-2, "Bad response : user id cannot be null !" );

		// The login type is sent as an int. When it is absent, the ordinal of ANONYMOUS is used.
		UserType userType = UserType.valueOf(jsonResponse
				.optInt(ParsingKeys.LOGIN_TYPE,
						UserType.ANONYMOUS.ordinal()));
		// Credits default to 0. The first and last names are null when absent.
		int credits = jsonResponse.optInt(ParsingKeys.CREDITS, 0);

		String firstName = jsonResponse.optString(ParsingKeys.FIRST_NAME,
				null);
		String lastName = jsonResponse.optString(ParsingKeys.LAST_NAME, null);
		JSONArray subscriptions = jsonResponse
				.optJSONArray(ParsingKeys.SUBSCRIPTIONS);

		List<LNESubscription> parsedSubscriptions = new ArrayList<LNESubscription>();
		// Subscriptions are optional, and an absent array gives an empty list. An entry missing
		// either date still throws JSONException.
		if (subscriptions != null)
			for (int i = 0; i < subscriptions.length(); i++) {
				JSONObject subscription = subscriptions.getJSONObject(i);
				String begin = subscription.getString(ParsingKeys.START_DATE);
				String end = subscription.getString(ParsingKeys.END_DATE);

				parsedSubscriptions.add(new LNESubscription(begin, end));
			}
		final int allowEnglishInt = jsonResponse.optInt(ParsingKeys.ALLOW_ENGLISH,0);
		// Only the value 1 enables English. A value of 0, an absent key or any other number such
		// as 2 gives false.
		boolean allowEnglish = ((allowEnglishInt == 1) ? true : false);

		List<Integer> newsletterSubscriptions;
		List<Integer> pushNotifications;

		if (registration) {
			// default notification types for a newly registered user
			Integer[] defaultPushNotifications = { 1 ,2 };
			// Arrays.asList returns a fixed-size list, so adding to or removing from the default
			// push list throws.
			newsletterSubscriptions = null;
			pushNotifications = Arrays.asList(defaultPushNotifications);

		} else {
			// retrieve server configuration or (if not defined) null values
			JSONArray newsletters = jsonResponse.optJSONArray(ParsingKeys.NEWSLETTERS);
			// null, not an empty list, marks settings the server did not send. An empty array from
			// the server gives an empty list.
			if (newsletters != null) {
				newsletterSubscriptions = new ArrayList<Integer>();
				for (int i = 0; i < newsletters.length(); i++) {
					newsletterSubscriptions.add(newsletters.getInt(i));
				}
			} else {
				newsletterSubscriptions = null;
			}
			JSONArray notifications = jsonResponse.optJSONArray(ParsingKeys.NOTIFICATIONS);
			if (notifications != null) {
				pushNotifications = new ArrayList<Integer>();
				for (int i = 0; i < notifications.length(); i++) {
					pushNotifications.add(notifications.getInt(i));
				}
			} else {
				pushNotifications = null;
			}
		}
		return new LNEUser(id, userType, credits, firstName, lastName,
				parsedSubscriptions, email, password, allowEnglish, newsletterSubscriptions, pushNotifications);

	}

	/**
	 * Returns true or throws. Callers can treat a normal return as success.
	 */
	public boolean pullParseUpdateUser(JSONObject jsonResponse)
			throws JSONException, WebServiceException, ParseException {
		checkSuccess(jsonResponse);
		return true;
	}
}
