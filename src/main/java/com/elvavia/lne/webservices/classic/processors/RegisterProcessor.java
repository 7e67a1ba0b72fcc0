/*
 * Registers a new account. process() posts the name, email, password, device id and platform under
 * the register command, and LNEParserFactory.parseRegister turns the reply into an LNEUser that is
 * passed to onRegisterSuccess. Each failure goes to onRegisterFailure: building the JSON, a Volley
 * error, or a JSONException, WebServiceException or ParseException while parsing. Each callback
 * call is skipped when the callback is null.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.webservices.classic.callbacks.RegisterCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterProcessor extends Processor {
	private final String m_deviceId;
	private final String m_email;
	private final String m_password;
	private final String m_firstName;
	private final String m_lastName;
	/**
	 * Not final, so setCallback can swap or clear it while the request is in flight; the handlers
	 * read it at the time they run.
	 */
	private RegisterCallback m_callback;
	public RegisterProcessor(QueueProvider provider, final String deviceId, final String firstName, final String lastName, final String email, final String password, RegisterCallback callback) {
		super(provider);
		m_deviceId = deviceId;
		m_firstName = firstName;
		m_lastName = lastName;
		m_email = email;
		m_password = password;
		m_callback = callback;
	}
	
	/**
	 * Passing null silences both outcomes, but the request still runs and done() is still called
	 * from the Processor listeners.
	 */
	public void setCallback(RegisterCallback callback) {
		m_callback = callback;
	}
	
	@Override
	public void process() {
		try {
			JSONObject object = new JSONObject();
			object.put(ProcessingValues.RequestFields.CMD, ProcessingValues.Commands.REGISTER);
			object.put(ProcessingValues.RequestFields.FIRST_NAME, m_firstName);
			object.put(ProcessingValues.RequestFields.LAST_NAME, m_lastName);
			object.put(ProcessingValues.RequestFields.EMAIL, m_email);
			object.put(ProcessingValues.RequestFields.PASSWORD, m_password);
			object.put(ProcessingValues.RequestFields.DEVICE_ID, m_deviceId);
			object.put(ProcessingValues.RequestFields.PLATFORM, ProcessingValues.PLATFORM);
			// The processor is passed as both the response listener and the error listener, which
			// routes replies into Processor.onResponse and onErrorResponse.
			UTF8JsonRequest request = new UTF8JsonRequest(ProcessingValues.LNE_API_URL, object, this, this);
			// Caching is turned off so each registration reaches the server.
			request.setShouldCache(false);
			sendRequest(request);
		} catch (JSONException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onRegisterFailure(e);
			}
		}
		
	}
	@Override
	protected void handleError(Exception e) {
		if(m_callback != null) {
			m_callback.onRegisterFailure(e);
		}
	}

	@Override
	protected void handleResponse(JSONObject response) {
		try {
			// The submitted email and password are handed to the parser along with the reply, so
			// the user built from it carries the credentials used in this request.
			final LNEUser user = LNEParserFactory.parseRegister(response, m_email, m_password);
			if(m_callback != null) {
				m_callback.onRegisterSuccess(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onRegisterFailure(e);
			}
		} catch (WebServiceException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onRegisterFailure(e);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			if(m_callback != null) {
				m_callback.onRegisterFailure(e);
			}
		}
		
	}
}
