/*
 * Builds LNEDocument objects from a newspaper-server response, whose status is a string compared
 * with OK. docList may hold an array of documents or a single value. Each document object becomes
 * a ContentValues map holding all of its keys, which is passed on with an empty foreign-key list
 * and the API key.
 */
package com.elvavia.lne.webservices.classic.parsers;

import android.content.ContentValues;

import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LNEDocumentParser extends LNEParser {

	public ArrayList<LNEDocument> pullParseDocuments(final JSONObject json, String apiKey) throws JSONException, WebServiceException, ParseException {
		checkImmSuccess(json);
		final ArrayList<LNEDocument> res = new ArrayList<>();
		// With no docList key the result is an empty list, not an error.
		if (json.has("docList")) {

			if (json.get("docList") instanceof JSONArray) {
				final JSONArray array = (JSONArray) json.get("docList");
				for (int i = 0 ; i < array.length() ; i ++ ) {
					final JSONObject docJson = array.getJSONObject(i);
					final LNEDocument doc = this.parseDocument(docJson, apiKey);
					res.add(doc);
				}
			}
			else {
				// In the non-array case the whole response object is parsed, not the docList
				// value, so status keys such as success also land in the map.
				res.add(this.parseDocument(json, apiKey));
			}

		}
		return res;
	}

	private LNEDocument parseDocument(final JSONObject json, String apiKey) {
		final ContentValues map = new ContentValues();
		final ArrayList<String> foreignKeys = new ArrayList<>();
		final Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			final String key = iter.next ();
			// Each value is stored as a string when getString succeeds and as an int otherwise. A
			// value that fails both is printed and left out of the map.
			try {
				map.put(key, json.getString(key));
			}
			catch (final JSONException e) {
				try {
					map.put(key, json.getInt(key));
				} catch (final JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		LNEDocument doc = new LNEDocument(map, foreignKeys, apiKey);
		return doc;
	}

}
