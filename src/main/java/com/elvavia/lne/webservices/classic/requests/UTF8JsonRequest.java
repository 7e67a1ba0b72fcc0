/*
 * Always POSTs its JSON body; only the way the response is decoded differs from JsonObjectRequest.
 */
package com.elvavia.lne.webservices.classic.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts its JSON body and hands back the answer as JSON, read as UTF-8 whatever charset the
 * server names.
 */
public class UTF8JsonRequest extends JsonObjectRequest
{
	public UTF8JsonRequest( String url, JSONObject body, Response.Listener<JSONObject> listener,
							Response.ErrorListener errorListener )
	{
		// The method is fixed to POST, and the body goes out as the JSON text.
		super( Method.POST, url, body, listener, errorListener );
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse( NetworkResponse response )
	{
		try
		{
			String json = new String( response.data, StandardCharsets.UTF_8 );
			return Response.success( new JSONObject( json ), HttpHeaderParser.parseCacheHeaders( response ) );
		}
		catch( JSONException e )
		{
			// Malformed JSON reaches the error listener as a ParseError instead of throwing on
			// Volley's network thread.
			return Response.error( new ParseError( e ) );
		}
	}
}
