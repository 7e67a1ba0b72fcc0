/*
 * Turns a comments response into LNEComment objects. The success flag is checked first. Each entry
 * of the comments array is then read field by field, and its date string is parsed into a
 * Calendar.
 */
package com.elvavia.lne.webservices.classic.parsers;

import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LNECommentsParser extends LNEParser {

	public List<LNEComment> pullParseComments(JSONObject jsonResponse)
			throws JSONException, ParseException, WebServiceException {

		// A response whose success flag is false throws WebServiceException here, before the
		// comments array is looked up.
		checkSuccess(jsonResponse);

		JSONArray comments = jsonResponse.getJSONArray(ParsingKeys.COMMENTS);
		List<LNEComment> parsedComments = new ArrayList<LNEComment>();

		for (int i = 0; i < comments.length(); i++) {
			JSONObject comment = comments.getJSONObject(i);

			// All five fields are read with getString, so one missing key throws JSONException and
			// no partial list is returned.
			String id = comment.getString(ParsingKeys.COMMENT_ID);
			String commentDateString = comment
					.getString(ParsingKeys.COMMENT_DATE);
			// Each comment gets a fresh Calendar set to the parsed instant. A date that does not
			// match COMMENT_DATE_FORMAT aborts the whole list with ParseException.
			Calendar commentDate = Calendar.getInstance();
			commentDate.setTime(LNEComment.COMMENT_DATE_FORMAT
					.parse(commentDateString));
			String userName = comment.getString(ParsingKeys.COMMENT_USER_NAME);
			String content = comment
					.getString(ParsingKeys.COMMENT_CONTENT);
			String userThumbnail = comment
					.getString(ParsingKeys.COMMENT_USER_THUMBNAIL);

			parsedComments.add(new LNEComment(id, commentDate, userName,
					content, userThumbnail));
		}

		return parsedComments;
	}

}
