/*
 * Base class for one request to the web service. A subclass builds its JSON in process() and hands
 * a Volley request to sendRequest. Because the processor is both of Volley's listeners, Volley
 * later calls onResponse or onErrorResponse, which run the subclass handler and then done() to
 * pass this processor back to the QueueProvider it was built with.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public abstract class Processor implements Response.ErrorListener, Response.Listener<JSONObject> {
	private final static int LNE_TIMEOUT = 30 * 1000;
	/**
	 * Volley policy with a 30-second timeout, zero retries and a backoff multiplier of 1, so a
	 * request that times out fails once and goes to onErrorResponse.
	 */
	private final static RetryPolicy LNE_POLICY = new DefaultRetryPolicy(LNE_TIMEOUT, 0, 1f);
	static final SimpleDateFormat EDITION_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private final QueueProvider m_provider;
	public Processor(QueueProvider provider) {
		m_provider = provider;
	}
	
	protected final QueueProvider getProvider() {
		return m_provider;
	}
	
	public abstract void process();
	/**
	 * Applies the shared policy before queueing, and asks the provider for its queue on each call.
	 */
	protected final void sendRequest(Request request) {
		request.setRetryPolicy(LNE_POLICY);
		m_provider.getQueue().add(request);
	}

	/**
	 * The subclass handler runs before done(), so the caller's callback fires before the provider
	 * is told.
	 */
	@Override final public void onErrorResponse(VolleyError e) {
		e.printStackTrace();
		handleError(e);
		done();
	}

	@Override final public void onResponse(JSONObject response) {
		handleResponse(response);
		done();
	}
	
	protected final void done() {
		m_provider.done(this);
	}
	
	protected abstract void handleError(Exception e);
	protected abstract void handleResponse(JSONObject response) ;
}
