/*
 * Base for the local database description: it builds table names, keeps CREATE TABLE strings and
 * per-version upgrade lists, and turns publication metadata into column values. Table names are
 * static and shared, empty until createTableName prefixes each base name with protocol_prefix, so
 * a subclass sets the prefix first and then calls it. The newest instance is kept in a static
 * field so the static cleanDocSchema can delegate to its cleanSchema. keys2add and keys2remove are
 * not created here, so a subclass must initialise them before getPubMetaData runs.
 */
package com.elvavia.IMStoreManager;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB {
	protected final static String CREATE_TABLE =  "create table ";
	protected final static String TEXT = " text";
	private final static String integerPrmary = " INTEGER PRIMARY KEY AUTOINCREMENT";
	/**
	 * Each constructor overwrites this, so the most recently built DB handles cleanDocSchema;
	 * after clean sets it to null, cleanDocSchema throws a NullPointerException.
	 */
	protected static DB _instance = null; //used to clean values before add to db
	public static String[] //which tables to create when upgrade?
		UPDATES_V2 = {}, UPDATES_V3 = {}, UPDATES_V4 = {}, UPDATES_V5 = {}, UPDATES_V6 = {},
		UPDATES_V7 = {}, UPDATES_V8 = {}, UPDATES_V9 = {}, UPDATES_V10 = {}, UPDATES_V11 = {},
		UPDATES_V12 = {}, UPDATES_V13 = {}, UPDATES_V14 = {}, UPDATES_V15 = {}, UPDATES_V16 = {},
		UPDATES_V17 = {}, UPDATES_V18 = {}, UPDATES_V20 = {}, UPDATES_V21 = {};
	/**
	 * Static, so every DB instance and every reader sees the same names; they stay empty strings
	 * until createTableName runs.
	 */
	public static String    //tables names used in manager and file exchange (concate protocol_prefix)
		DB_USER_TABLE = "",
		DB_PUBLICATION_TABLE = "",
		DB_DOCUMENT_TABLE = "",
		DB_USER_PUBLICATION_TABLE = "",
		DB_USER_DOCUMENT_TABLE = "",
		DB_USER_RECENT_DOCUMENT_TABLE = "",
		DB_USER_LAST_READ_TABLE = "",
		DB_CONTEXT_SITE_TABLE = "",
		DB_USER_FAVORITES_PAGES = "",
		DB_IN_APP_PURCHASE = "",
		DB_RUBRICS_TABLE = "",
		DB_DOCRUBRICS_TABLE = "",
		DB_DRM_TABLE = "",
		DB_DEVICE_ID_KNOWN_AT_SERVER_TABLE = "",
		DB_DEVICE_ID_FOR_QUERIES_TABLE = "",
		DB_USER_PURCHASE_TABLE = "",		
		DB_OFFERS_TABLE = "";
	protected ArrayList<String> _list; //all created db tables
	public ArrayList<String[]> ALL_UPDATES; //placeholders of all upgrade from version X

	protected ContentValues keys2add; //keys 2 add in _document at cleanSchema (modifiable in getPubMetaData)
	protected ArrayList<String> keys2remove; //keys2 remove from _document at cleanSchema (modifiable in getPubMetaData)
	protected String protocol_prefix = "";
	
	public DB(){
		_instance = this;
		ALL_UPDATES = new ArrayList<String[]>();
		_list = new ArrayList<String>();
	}
	
	/**
	 * Reassigns each base name before prefixing, so a second call does not stack prefixes; with
	 * protocol_prefix "pv" the user table becomes "pv_table_users".
	 */
	protected void createTableName(){
		DB_USER_TABLE = "table_users";
		DB_PUBLICATION_TABLE = "table_publication";
		DB_DOCUMENT_TABLE = "table_document";
		DB_USER_PUBLICATION_TABLE = "table_user_publication";
		DB_USER_DOCUMENT_TABLE = "table_user_document";
		DB_USER_RECENT_DOCUMENT_TABLE = "table_user_recent_document";
		DB_USER_LAST_READ_TABLE = "table_users_last_read";
		DB_CONTEXT_SITE_TABLE = "context_site";
		DB_USER_FAVORITES_PAGES = "user_favorites_pages";
		DB_IN_APP_PURCHASE = "in_app_purchase";
		DB_RUBRICS_TABLE = "table_rubrics";
		DB_DOCRUBRICS_TABLE = "table_rubrics_for_document";
		DB_DRM_TABLE = "table_drm";
		DB_DEVICE_ID_KNOWN_AT_SERVER_TABLE = "device_id_known_at_server";
		DB_DEVICE_ID_FOR_QUERIES_TABLE = "device_id_for_queries_info";
		DB_USER_PURCHASE_TABLE = "user_purchase";
		DB_OFFERS_TABLE = "offers";
		
		DB_USER_TABLE = protocol_prefix + "_" + DB_USER_TABLE;
		DB_PUBLICATION_TABLE = protocol_prefix + "_" + DB_PUBLICATION_TABLE;
		DB_DOCUMENT_TABLE = protocol_prefix + "_" + DB_DOCUMENT_TABLE;
		DB_USER_PUBLICATION_TABLE = protocol_prefix + "_" + DB_USER_PUBLICATION_TABLE;
		DB_USER_DOCUMENT_TABLE = protocol_prefix + "_" + DB_USER_DOCUMENT_TABLE;
		DB_USER_RECENT_DOCUMENT_TABLE = protocol_prefix + "_" + DB_USER_RECENT_DOCUMENT_TABLE;
		DB_USER_LAST_READ_TABLE = protocol_prefix + "_" + DB_USER_LAST_READ_TABLE;
		DB_CONTEXT_SITE_TABLE = protocol_prefix + "_" + DB_CONTEXT_SITE_TABLE;
		DB_USER_FAVORITES_PAGES = protocol_prefix + "_" + DB_USER_FAVORITES_PAGES;
		DB_IN_APP_PURCHASE = protocol_prefix + "_" + DB_IN_APP_PURCHASE;
		DB_RUBRICS_TABLE = protocol_prefix + "_" + DB_RUBRICS_TABLE;
		DB_DOCRUBRICS_TABLE = protocol_prefix + "_" + DB_DOCRUBRICS_TABLE;
		DB_DRM_TABLE = protocol_prefix + "_" + DB_DRM_TABLE;
		DB_DEVICE_ID_KNOWN_AT_SERVER_TABLE = protocol_prefix + "_" + DB_DEVICE_ID_KNOWN_AT_SERVER_TABLE;
		DB_DEVICE_ID_FOR_QUERIES_TABLE = protocol_prefix + "_" + DB_DEVICE_ID_FOR_QUERIES_TABLE;
		DB_USER_PURCHASE_TABLE = protocol_prefix + "_" + DB_USER_PURCHASE_TABLE;
		DB_OFFERS_TABLE = protocol_prefix + "_" + DB_OFFERS_TABLE;
	}
	
	public ArrayList<String> getList(){
		return _list;
	}
	
	public static ContentValues cleanDocSchema(ContentValues values){
		return _instance.cleanSchema(values);
	}
	
	/**
	 * Returns null in this base class, so cleanDocSchema yields null unless a subclass overrides
	 * this.
	 */
	protected ContentValues cleanSchema(ContentValues values){
		return null;
	}

	/**
	 * Records idPublication in keys2remove, then walks the JSON array: a COVERFLOW entry puts its
	 * integer value under FOCUS_LEVEL and a CATEGORY entry puts its value under RUBRIKS. A
	 * JSONException on any entry, such as a missing key, ends the loop but keeps values already
	 * put, and the method returns true in every case that reaches the end.
	 */
	public boolean getPubMetaData(String idPublication, String metadata_string){
		keys2remove.add(idPublication);
		//check covercflow value
		//get rubriks value in json format
		try {
			JSONArray metadatas = new JSONArray(metadata_string);
			for(int pos = 0; pos < metadatas.length(); pos++){
				JSONObject metadata = (JSONObject) metadatas.get(pos);
				if (metadata.get("key").equals("COVERFLOW")){
					int value = Integer.valueOf((Integer) metadata.getInt("value"));
					keys2add.put(IMDBColumns.FOCUS_LEVEL, value);
				} else if (metadata.get("key").equals("CATEGORY")){
					String value = metadata.getString("value");
					// Wraps a single category into a one-element JSON array string, so Sport
					// becomes ["Sport"]; an empty value or one already containing a bracket is
					// stored unchanged.
					if (!value.equals("")&&!value.contains("[")){
						value = "[\""+value+"\"]";
					}
					keys2add.put(IMDBColumns.RUBRIKS, value);
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		
		return true;
	}
	
	/**
	 * Appends the upgrade arrays in version order, so index 0 holds V2 and index 16 holds V18;
	 * there is no V19 field, so index 17 holds V20. Calling it twice appends every array again.
	 */
	public void initAllUpdate(){
		//reset alter and / or CREATE_TABLE SQL string here
		ALL_UPDATES.add(UPDATES_V2);
		ALL_UPDATES.add(UPDATES_V3);
		ALL_UPDATES.add(UPDATES_V4);
		ALL_UPDATES.add(UPDATES_V5);
		ALL_UPDATES.add(UPDATES_V6);
		ALL_UPDATES.add(UPDATES_V7);
		ALL_UPDATES.add(UPDATES_V8);
		ALL_UPDATES.add(UPDATES_V9);
		ALL_UPDATES.add(UPDATES_V10);
		ALL_UPDATES.add(UPDATES_V11);
		ALL_UPDATES.add(UPDATES_V12);
		ALL_UPDATES.add(UPDATES_V13);
		ALL_UPDATES.add(UPDATES_V14);
		ALL_UPDATES.add(UPDATES_V15);
		ALL_UPDATES.add(UPDATES_V16);
		ALL_UPDATES.add(UPDATES_V17);
		ALL_UPDATES.add(UPDATES_V18);
		ALL_UPDATES.add(UPDATES_V20);
		ALL_UPDATES.add(UPDATES_V21);
		//add new array of SQL statements here
	}

	/**
	 * Only drops the static instance; the static table names and this object's lists keep their
	 * contents.
	 */
	public void clean(){
		_instance = null;
	}
	
	/**
	 * These schema strings use base names without protocol_prefix; this one expands to create
	 * table in_app_purchase (_id integer primary key autoincrement, productId text, receipt text);
	 */
	protected static String INAPPPURCHASE = CREATE_TABLE + "in_app_purchase" +
			" (_id integer primary key autoincrement, productId" + TEXT + ", receipt" + TEXT +");";
	
	protected static String RUBRIKS = CREATE_TABLE + "table_rubrics" +
			" ( '_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +		
			IMDBColumns.RUBRIKS + " text);";
	
	protected static String DOCRUBRICS_TABLE = CREATE_TABLE + "table_rubrics_for_document" + 
			" ( '_id' INTEGER PRIMARY KEY AUTOINCREMENT, " + IMDBColumns.RUBRIK_ID + " integer, " +
			IMDBColumns.RUBRIK_DOCID + " text);";
	
	/**
	 * Here '_id' is a plain integer column rather than a primary key, and the literal drmValidity
	 * matches IMDBColumns.DRM_VALIDITY.
	 */
	protected static String DRM_TABLE = CREATE_TABLE + "table_drm" + 
			" ( '_id' integer, userId integer, " +
			IMDBColumns.DRM_END_DATE + TEXT + ", drmValidity BOOLEAN);";
}
