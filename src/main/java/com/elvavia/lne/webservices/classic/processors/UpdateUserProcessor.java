/*
 * Updates a user's profile fields. process() sends the user id plus only the fields the caller
 * chose to change. When LNEParserFactory.parseUpdateUser reports success, handleResponse builds a
 * new LNEUser by merging those changes over m_user, which itself is not modified. Strings are sent
 * when non-null and non-empty, lists when non-null, and allowEnglish unless it is -1. The same
 * tests decide which values replace the old ones in the merged user, so process() and
 * handleResponse must stay in step.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.webservices.classic.callbacks.UpdateUserCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserProcessor extends Processor {

	private final LNEUser m_user;
	private String m_name;
	private String m_firstname;
	private String m_mail;
	private String m_newPassword;
	/**
	 * -1 means unchanged and 1 means true; any other value is sent as it is but stored as false.
	 */
	private int m_allowEnglish;
	/**
	 * Null leaves the list unchanged; an empty list is sent as an empty array and replaces the
	 * stored list.
	 */
	private List<Integer> m_newsletters;
	private List<Integer> m_notifications;
	private UpdateUserCallback m_callback;
	
	public UpdateUserProcessor(QueueProvider provider, LNEUser user, String newName, String newFirstname, String newMail, String newPassword, int allowEnglish, List<Integer> newsletters, List<Integer> notifications, UpdateUserCallback callback) {
		super(provider);
		m_user = user;
		m_name = newName;
		m_firstname = newFirstname;
		m_mail = newMail;
		m_newPassword = newPassword;
		m_allowEnglish = allowEnglish;
		m_newsletters = newsletters;
		m_notifications = notifications;
		m_callback = callback;
	}
	
	public void setCallback(UpdateUserCallback callback) {
		m_callback = callback;
	}

	@Override
	public void process() {
		try {
			JSONObject object = new JSONObject();
			object.put(ProcessingValues.RequestFields.CMD, ProcessingValues.Commands.UPDATE_USER_PARAMS);
			object.put(ProcessingValues.RequestFields.USER_ID, m_user.userId);
			// An empty string is treated like null, so this request cannot set a name to the empty
			// string.
			if(m_name != null && m_name.length() > 0) {
				object.put(ProcessingValues.RequestFields.LAST_NAME, m_name);
			}
			if(m_firstname != null && m_firstname.length() > 0) {
				object.put(ProcessingValues.RequestFields.FIRST_NAME, m_firstname);
			}
			if(m_mail != null && m_mail.length() > 0) {
				object.put(ProcessingValues.RequestFields.EMAIL, m_mail);
			}
			if(m_newPassword != null && m_newPassword.length() > 0) {
				object.put(ProcessingValues.RequestFields.NEW_PASSWORD, m_newPassword);
			}
			// -1 leaves the setting unchanged
			if(m_allowEnglish != -1) {
				object.put(ProcessingValues.RequestFields.ALLOW_ENGLISH, m_allowEnglish);
			}
			if(m_newsletters != null) {
				// Serialized as a JSON array of the list's integers, for example [1, 3].
				object.put(ProcessingValues.RequestFields.NEWSLETTERS, new JSONArray(m_newsletters));
			}
			if(m_notifications != null) {
				object.put(ProcessingValues.RequestFields.NOTIFICATIONS, new JSONArray(m_notifications));
			}
			
			UTF8JsonRequest request = new UTF8JsonRequest(ProcessingValues.LNE_API_URL, object, this, this);
			request.setShouldCache(false);
			
			sendRequest(request);
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onUpdateUserFailure(e);
			}
		}
		
	}

	@Override
	protected void handleError(Exception e) {
		if(m_callback != null) {
			m_callback.onUpdateUserFailure(e);
		}
		
	}

	@Override
	protected void handleResponse(JSONObject response) {
		try {
			// When this returns false, no new user is built and neither callback method is called.
			boolean success = LNEParserFactory.parseUpdateUser(response);
			if(success) {
				// Each non-empty string and each non-null list replaces the stored value; null or
				// empty keeps the value from m_user.
				String firstname = m_user.firstName;
				if(m_firstname != null && m_firstname.length() > 0)	firstname = m_firstname;
				String lastname = m_user.lastName;
				if(m_name != null && m_name.length() > 0)	lastname = m_name;
				String mail = m_user.mail;
				if(m_mail != null && m_mail.length() > 0)	mail = m_mail;
				String password = m_user.password;
				if(m_newPassword != null && m_newPassword.length() > 0)	password = m_newPassword;
				boolean allowEnglish = m_user.allowEnglish;
				// For example, m_allowEnglish 0 gives false, 1 gives true, and -1 keeps
				// m_user.allowEnglish.
				if(m_allowEnglish != -1)	allowEnglish = m_allowEnglish == 1;
				List<Integer> newsletters = m_user.newsletters;
				if(m_newsletters != null)	newsletters = m_newsletters;
				List<Integer> notifications = m_user.notifications;
				if(m_notifications != null)	notifications = m_notifications;
				// userId, type, credits and subscriptionsList carry over from m_user unchanged;
				// only the fields this request can send may differ.
				LNEUser user = new LNEUser(m_user.userId, m_user.type, m_user.credits, firstname, lastname,
						m_user.subscriptionsList, mail, password, allowEnglish, newsletters, notifications);
				if(m_callback != null) {
					m_callback.onUpdateUser(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onUpdateUserFailure(e);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onUpdateUserFailure(e);
			}
		} catch (WebServiceException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onUpdateUserFailure(e);
			}
		}
		
	}

}
