/*
 * Holds the string constants the processors in this package use to build requests: the single
 * endpoint every request posts to, the command names, the JSON field keys and the platform value.
 * Each processor puts a Commands value under RequestFields.CMD in a JSONObject, adds its own
 * fields keyed by RequestFields constants, and posts the object to LNE_API_URL. The server tells
 * operations apart only by that cmd value, so each constant must match the server's spelling
 * exactly.
 */
package com.elvavia.lne.webservices.classic.processors;

public class ProcessingValues {
	/**
	 * Every processor shown posts to this one address; the operation is chosen by the cmd field in
	 * the body, not by the path.
	 */
	static final String LNE_API_URL = "https://api.example/ws/ws.php";

	/**
	 * Values placed under RequestFields.CMD, one per processor: for example RegisterProcessor
	 * sends REGISTER and RemoveFromFavoritesProcessor sends REMOVE_FROM_FAVORITES. The constants
	 * are package-private, so only classes in this package can read them.
	 */
	static class Commands {
		static final String REGISTER = "registerUser";
		static final String LOGIN = "loginUser";
		static final String GET_PRESS_EDITION = "getPressCards";
		static final String GET_RELATED_ARTICLES = "getWebSiteRelatedArticles";
		static final String GET_ARTICLE_COMMENTS = "getWebSiteArticleComments";
		static final String ADD_ARTICLE_COMMENT = "commentWebSiteArticle";
		static final String ADD_TO_FAVORITES = "addToFavorite";
		static final String REMOVE_FROM_FAVORITES = "removeFavorite";
		static final String GET_WEBSITE_CATEGORIES = "getWebSiteCategories";
		static final String GET_CATEGORY_ARTICLES = "getWebSiteDetailsForCategory";
		static final String GET_PRESS_CATEGORIES = "getPressCategories";
		static final String UNLOK_ARTICLE = "consumeArticleUserCredit";
		static final String SEARCH_WEBSITE_ARTICLES = "searchWebSiteCards";
		static final String SEARCH_PRESS_ARTICLES = "searchPressCards";
		static final String GET_FAVORITE_ARTICLES = "getFavoriteCards";
		static final String GET_PURCHASED_ITEMS = "getPurchasedItems";
		static final String PURCHASE_PRODUCT = "userPurchaseProduct";
		static final String UPDATE_PRESS_CATEGORIES = "updatePressCategories";
		static final String UPDATE_PRESS_ARTICLES = "updatePressCards";
		static final String GET_PRESS_LAST_50_SELECTED = "getLastSelectedCards";
		static final String UPDATE_USER_PARAMS = "updateUserParams";
	}
	
	/**
	 * JSON keys of the request body. The Java names and the wire keys differ in places, such as
	 * EMAIL being "mail" and ARTICLES being "cards", so match server payloads against the string
	 * values, not the constant names.
	 */
	static class RequestFields {
		static final String CMD = "cmd";
		static final String DEVICE_ID = "deviceID";
		
		static final String FIRST_NAME = "firstName";
		static final String LAST_NAME = "lastName";
		static final String EMAIL = "mail";
		static final String NEW_PASSWORD = "newPassword";
		static final String PASSWORD = "password";
		static final String PLATFORM = "platform";
		static final String PUC = "puc";
		static final String USER_ID = "userID";
		static final String EDITION_DATE = "editionDate";
		static final String CATEGORIES = "categories";
		static final String ARTICLES = "cards";
		static final String ARTICLE_ID = "articleID";
		static final String ARTICLE_SELECTED = "cardSelected";
		static final String ARTICLE_FAVORITE = "cardFavorite";
		static final String CARD_ID = "cardID";
		static final String START_COMMENT_INDEX = "startCommentIndex";
		static final String END_COMMENT_INDEX = "endCommentIndex";
		static final String USER_COMMENT = "userComment";
		static final String USER_NAME = "userName";
		static final String USER_EMAIL = "userEmail";
		static final String CATEGORY_ID = "categoryID";
		static final String INTEREST_ID = "categoryValues";
		static final String SEARCH_FIELD = "searchField";
		static final String START_SEARCH_INDEX = "startCardIndex";
		static final String END_SEARCH_INDEX = "endCardIndex";
		static final String START_ARTICLE_INDEX = "startArticleIndex";
		static final String END_ARTICLE_INDEX = "endArticleIndex";
		static final String DOC_NUMBER = "docNumber";
		static final String RECEIPT = "receipt";
		static final String ORDER_ID = "orderId";
		static final String PRODUCT_ID = "productId";
		static final String DOC_ID = "docId";
		static final String ALLOW_ENGLISH = "allowEnglish";
		static final String NEWSLETTERS = "newsletters";
		static final String NOTIFICATIONS = "notifications";
	}

	/**
	 * Sent under RequestFields.PLATFORM; RegisterProcessor adds it to each registration request.
	 */
	static final String PLATFORM = "Android";
}
