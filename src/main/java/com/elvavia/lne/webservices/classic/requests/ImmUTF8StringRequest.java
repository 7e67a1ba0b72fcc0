/*
 * A Volley string request that wraps a JSON object as a single form parameter and decodes the
 * response body as UTF-8 whatever the Content-Type header says.
 */
package com.elvavia.lne.webservices.classic.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends its JSON to the catalog gateway as the manager does, in the form field "request", and
 * hands back the answer as text read as UTF-8.
 */
public class ImmUTF8StringRequest extends StringRequest
{
	private final JSONObject m_json;

	public ImmUTF8StringRequest( int method, String url, JSONObject json,
								 Response.Listener<String> listener,
								 Response.ErrorListener errorListener )
	{
		super( method, url, listener, errorListener );
		m_json = json;
	}

	@Override
	protected Map<String, String> getParams()
	{
		// For POST and PUT, Volley form-encodes these params into the body; the JSON travels as
		// its compact toString text.
		Map<String, String> params = new HashMap<>();
		params.put( "request", m_json.toString() );
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse( NetworkResponse response )
	{
		// The base StringRequest would take the charset from the headers; here only the cache
		// entry is built from them.
		return Response.success( new String( response.data, StandardCharsets.UTF_8 ),
				HttpHeaderParser.parseCacheHeaders( response ) );
	}
}
