/*
 * Static entry points that map each web-service response type to a newly created parser. The types
 * are categories, articles, comments, login and registration, user update, documents and purchased
 * items. Each call builds its own parser instance, so nothing is shared between calls. The status
 * check and the domain parsing happen inside the parser, and its exceptions pass straight through
 * to the caller.
 */
package com.elvavia.lne.webservices.classic.parsers;

import android.util.Log;
import android.util.Pair;

import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LNEParserFactory {

	/**
	 * Wraps the XML string in a StringReader and returns a namespace-aware pull parser that has
	 * its input set and is ready for next().
	 */
	private static XmlPullParser getXmlPullParser(String xml) throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser pullParser;
		pullParser = factory.newPullParser();
		pullParser.setInput(new StringReader(xml));

		return pullParser;
	}

	/**
	 * Splits on '\n' and logs each piece as its own debug entry. For "a\nb\n" it logs "a", then
	 * "b", then a final empty string, because the text after the last newline is always logged.
	 */
	private static void logMultiline(String tag, String longString) {
		int carriageReturnPos;
		while ((carriageReturnPos = longString.indexOf('\n')) > -1) {
			Log.d(tag, longString.substring(0, carriageReturnPos));
			longString = longString.substring(carriageReturnPos + 1, longString.length());
		}
		Log.d(tag, longString);
	}

	public static List<LNEWebCategory> parseWebSiteCategories(
			JSONObject jsonResponse) throws JSONException, WebServiceException {

		LNECategoriesParser categoriesParser = new LNECategoriesParser();
		return categoriesParser.pullParseWebSiteCategories(jsonResponse);
	}

	/**
	 * Keeps both the page of articles and the total count, for lists loaded in segments.
	 */
	public static SegmentedListParsingResult<LNEArticle> parseSegmentedArticlesList(
			JSONObject jsonResponse) throws JSONException, ParseException, WebServiceException {
		LNEArticlesParser articlesParser= new LNEArticlesParser();
		return articlesParser.pullParseArticles(jsonResponse);
	}

	/**
	 * Same parse as parseSegmentedArticlesList, but the total is dropped and only partialList is
	 * returned.
	 */
	public static List<LNEArticle> parseFullArticlesList(
			JSONObject jsonResponse) throws ParseException, WebServiceException, JSONException {
		LNEArticlesParser articlesParser = new LNEArticlesParser();
		return  articlesParser.pullParseArticles(jsonResponse).partialList;
	}

	public static List<LNEComment> parseCommentsList(JSONObject jsonResponse)
			throws JSONException, ParseException, WebServiceException {
		LNECommentsParser commentsParser= new LNECommentsParser();
		return commentsParser.pullParseComments(jsonResponse);
	}

	public static List<LNEPressCategory> parsePressCategories(
			JSONObject jsonResponse) throws JSONException, WebServiceException {
		LNECategoriesParser categoriesParser = new LNECategoriesParser();
		return categoriesParser.pullParsePressCategories(jsonResponse);
	}

	/**
	 * Only validates the classic status. It returns nothing on success and throws
	 * WebServiceException on failure.
	 */
	public static void parseSuccess(JSONObject result) throws JSONException,
			WebServiceException {

		LNEParser parser= new LNEParser();
		parser.checkSuccess(result);
	}

	/**
	 * Login and registration share one parser and differ only in the registration flag, which
	 * decides whether notification settings come from the response or from fixed defaults.
	 */
	public static LNEUser parseLogin(JSONObject jsonResponse, String email, String password)
			throws ParseException, WebServiceException, JSONException {
		LNEUserParser userParser= new LNEUserParser();
		return userParser.pullParseLogin(jsonResponse,email, password, false);
	}

	public static LNEUser parseRegister(JSONObject jsonResponse, String email, String password)
			throws ParseException, WebServiceException, JSONException {
		LNEUserParser userParser= new LNEUserParser();
		return userParser.pullParseLogin(jsonResponse, email, password, true);
	}

	/**
	 * Returns true or throws. A false result is never produced.
	 */
	public static boolean parseUpdateUser(JSONObject jsonResponse)
			throws ParseException, WebServiceException, JSONException {

		LNEUserParser userParser= new LNEUserParser();
		return userParser.pullParseUpdateUser(jsonResponse);
	}

	/**
	 * Unlike the other entry points, this one checks status in the newspaper server's format (a
	 * string equal to OK) rather than the boolean success field.
	 */
	public static ArrayList<LNEDocument> parseDocuments(JSONObject json, String apiKey) throws ParseException, WebServiceException, JSONException {
		return (new LNEDocumentParser()).pullParseDocuments(json, apiKey);
	}

	/**
	 * Returns the purchased articles paired with a set of strings, both built by
	 * LNEArticlesParser.
	 */
	public static Pair<List<LNEArticle>, Set<String>> parsePurchasedItems(JSONObject response) throws ParseException, WebServiceException, JSONException {
		return (new LNEArticlesParser()).pullParsePurchasedItems(response);
	}

}
