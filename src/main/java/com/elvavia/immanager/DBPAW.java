/*
 * Defines the database layout used with the "paw" protocol prefix and trims values before they are
 * written. A single shared DBPAW is handed out through instance(). The constructor sets the
 * prefix, fills the versioned UPDATES_Vn arrays with SQL that adds columns, renames tables and
 * rebuilds two tables, calls initAllUpdate(), then queues the table-creation statements in _list.
 * cleanSchema strips a ContentValues down to a fixed set of accepted keys and moves two camelCase
 * keys to their column names in keys2add.
 */
package com.elvavia.immanager;

import android.content.ContentValues;

import com.elvavia.IMStoreManager.DB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Specialized Database class 
 *
 */
class DBPAW extends DB 
{
	/**
	 * Builds a DBPAW on the first call, stores it in the inherited _instance field and returns
	 * that same object on every later call.
	 */
	public static DB instance()
	{
		if(_instance == null)
			_instance = new DBPAW();
		return _instance;
	}
	
	/**
	 * These creation statements use the old aNautilus_ or plain table names; UPDATES_V5 later
	 * renames each table to a name held in DB's constants.
	 */
	private static String USERS_LAST_READ =
		"create table aNautilus_users_last_read (_id integer primary key autoincrement, userId text not null, docId text not null, page text not null);";
	private static String USERS_FAVORITES_PAGES =
		"create table user_favorites_pages (_id integer primary key autoincrement, userId text not null, docId text not null, favorites_pages text);";
	private static String USERS_CREATE =
		"create table aNautilus_users (_id integer primary key autoincrement, userId text not null, device_id text);";
	private static String PUBLICATIONS_CREATE =
		"create table aNautilus_publication (_id integer primary key autoincrement, pubTitle text, pubId text);";
	private static String CONTEXT_SITE_CREATE =
		"create table context_site (_id integer primary key autoincrement, siteId integer, endDate text, maxDownload text, currentDownload integer);";
	private static String DEVICE_ID_KNOWN_AT_SERVER_CREATE =
		"create table aNautilus_device_id_known_at_server (device_id text unique not null default '' ) ";
	private static String DEVICE_ID_FOR_QUERIES_CREATE =
		"create table aNautilus_device_id_for_queries_info ( device_id text unique not null default '' )";
	/**
	 * userId is INTEGER here; the V15 rebuild makes it TEXT and appends ref_key.
	 */
	private static String USERS_DOCUMENTS_CREATE =
		"create table aNautilus_user_document ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' INTEGER NOT NULL, 'docId' INTEGER NOT NULL, 'status' TEXT default notdownloaded, 'isValide' BOOLEAN, 'isDownloaded' BOOLEAN, 'update_date' TEXT);";
	/**
	 * Holds only a column list with a leading space and is appended after "create table <name>" in
	 * UPDATES_V15. Its eight columns follow the user-document layout after V6 added ref_key, which
	 * lets V15 copy rows with select *.
	 */
	private static String USERS_DOCUMENTS_UPDATE_V15 =
		" ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' TEXT NOT NULL, 'docId' INTEGER NOT NULL, 'status' TEXT default notdownloaded, 'isValide' BOOLEAN, 'isDownloaded' BOOLEAN, 'update_date' TEXT, 'ref_key'INTEGER);";
	private static String USERS_PUBLICATIONS_CREATE =
		"create table aNautilus_user_publication ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' INTEGER NOT NULL, 'pubId' INTEGER NOT NULL, 'isValide' BOOLEAN default 0, 'update_date' TEXT);";
	/**
	 * Compared with the user-publication table after V6, this layout adds isDownloaded. That is
	 * why the first V15 copy names its columns.
	 */
	private static String USERS_PUBLICATIONS_UPDATE_V15 =
		" ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' TEXT NOT NULL, 'pubId' INTEGER NOT NULL, 'isValide' BOOLEAN default 0, 'update_date' TEXT, 'ref_key'INTEGER, 'isDownloaded' boolean default 0);";
	
	private static String DOCUMENT_CREATE =
		"create table aNautilus_document (" +
				"_id integer primary key autoincrement, " +
				"pubId text, " +
				"logistic text, " +
				"lpubId text, " +
				"idPublication text, " +
				"lcode text, " +
				"docFormats text, " +
				"docDwlAuth textl, " +
				"docId text, " +
				"ldocId text, " +
				"docReleaseDate text, " +
				"docVer text, " +
				"pubTitle text, " +
				"doctitle text, " +
				"docKioskStartDate text, " +
				"docNum text, " +
				"imgCoverUrl text, " +
				"ojdUrl text, " +
				"isDownloaded boolean default 0, " +
				"device_id text default DEVICE_ID_UNKNOWN" +
				");";
	private static final String BOOLEAN =" BOOLEAN";
	
	private static final String text = " TEXT";
	private static final String textNotNull = " TEXT NOT NULL";
	private static final String integer = "INTEGER";
	private static final String integerNotNull = " INTEGER NOT NULL";
	private static final String integerPrmary = " INTEGER PRIMARY KEY AUTOINCREMENT";

	public DBPAW()
	{
		super();
		protocol_prefix = "paw";
		createTableName();
		
		UPDATES_V2 = new String[]{
			      "ALTER TABLE aNautilus_document add expectedsize integer default 0"
		};

		// Creates the rubric and DRM tables from statements inherited from DB; the same statements
		// are also queued in _list below.
		UPDATES_V3 = new String[] { RUBRIKS, DOCRUBRICS_TABLE };
		UPDATES_V4 = new String[] { DRM_TABLE };

		
		// Moves each old table to the name in DB's constants, so every update from V6 on is
		// written against those constants.
		UPDATES_V5 = new String[] { "ALTER TABLE aNautilus_users RENAME TO " + DB.DB_USER_TABLE,
				"ALTER TABLE aNautilus_user_publication RENAME TO " + DB.DB_USER_PUBLICATION_TABLE,
				"ALTER TABLE aNautilus_publication RENAME TO " + DB.DB_PUBLICATION_TABLE,
				"ALTER TABLE aNautilus_document RENAME TO " + DB.DB_DOCUMENT_TABLE,
				"ALTER TABLE aNautilus_user_document RENAME TO " + DB.DB_USER_DOCUMENT_TABLE,
				"ALTER TABLE aNautilus_users_last_read RENAME TO " + DB.DB_USER_LAST_READ_TABLE,
				
				"ALTER TABLE in_app_purchase RENAME TO " + DB.DB_IN_APP_PURCHASE,
				"ALTER TABLE table_drm RENAME TO " + DB.DB_DRM_TABLE,
				"ALTER TABLE table_rubrics RENAME TO " + DB.DB_RUBRICS_TABLE,
				"ALTER TABLE table_rubrics_for_document RENAME TO " + DB.DB_DOCRUBRICS_TABLE,
				
				"ALTER TABLE user_favorites_pages RENAME TO " + DB.DB_USER_FAVORITES_PAGES,
				"ALTER TABLE context_site RENAME TO " + DB.DB_CONTEXT_SITE_TABLE,
				"ALTER TABLE aNautilus_device_id_known_at_server RENAME TO "+ DB.DB_DEVICE_ID_KNOWN_AT_SERVER_TABLE,
				"ALTER TABLE aNautilus_device_id_for_queries_info RENAME TO "+ DB.DB_DEVICE_ID_FOR_QUERIES_TABLE,
				
		};
		
		// ref_key takes the _id of the document or publication row with the same docId or pubId;
		// the correlated subquery leaves ref_key NULL when no row matches.
		UPDATES_V6 = new String[] { "ALTER TABLE " + DB.DB_USER_DOCUMENT_TABLE + " add ref_key integer",
				"UPDATE " + DB.DB_USER_DOCUMENT_TABLE + " SET ref_key=(SELECT " + DB.DB_DOCUMENT_TABLE +
				"._id FROM " + DB.DB_DOCUMENT_TABLE + " WHERE " + DB.DB_DOCUMENT_TABLE + ".docId=" +
				DB.DB_USER_DOCUMENT_TABLE + ".docId)",
			      "ALTER TABLE " + DB.DB_USER_PUBLICATION_TABLE + " add ref_key integer",
			      "UPDATE " + DB.DB_USER_PUBLICATION_TABLE + " SET ref_key=(SELECT " + DB.DB_PUBLICATION_TABLE +
					"._id FROM " + DB.DB_PUBLICATION_TABLE + " WHERE " + DB.DB_PUBLICATION_TABLE + ".pubId=" +
					DB.DB_USER_PUBLICATION_TABLE + ".pubId)"
		};
		
		UPDATES_V14 = new String[] { "ALTER TABLE " + DB.DB_DOCUMENT_TABLE + " add is_offered boolean default false"};
		// rebuild the user/document and user/publication tables with the new schema, keeping their rows
		UPDATES_V15 = new String[] { "create table _tmp "+ USERS_DOCUMENTS_UPDATE_V15,
				"Insert Into _tmp select * from "+ DB.DB_USER_DOCUMENT_TABLE,
				"drop table " + DB.DB_USER_DOCUMENT_TABLE,
				"create table " + DB.DB_USER_DOCUMENT_TABLE + USERS_DOCUMENTS_UPDATE_V15,
				"Insert Into " + DB.DB_USER_DOCUMENT_TABLE +" select * from _tmp",
				"drop table _tmp" ,
				"create table if not exists " + DB.DB_USER_PUBLICATION_TABLE + USERS_PUBLICATIONS_UPDATE_V15,
				"create table _tmp " + USERS_PUBLICATIONS_UPDATE_V15,
				"Insert Into _tmp (_id, userId, pubId, isValide, update_date, ref_key) select _id, userId, pubId, isValide, update_date, ref_key from "+ DB.DB_USER_PUBLICATION_TABLE,
				"drop table " + DB.DB_USER_PUBLICATION_TABLE,
				"create table " + DB.DB_USER_PUBLICATION_TABLE + USERS_PUBLICATIONS_UPDATE_V15,
				"Insert Into " + DB.DB_USER_PUBLICATION_TABLE +" select * from _tmp",
				"drop table _tmp",
		};

		
		UPDATES_V16 = new String[] {
				"ALTER TABLE " + DB.DB_DOCUMENT_TABLE +" add pv_unique_id text default 0",
				"ALTER TABLE " + DB.DB_DOCUMENT_TABLE +" add doc_pv_sampler text"
		};
		UPDATES_V17 = new String[] { "ALTER TABLE " + DB.DB_USER_LAST_READ_TABLE +" add date_last_read text "};
		UPDATES_V20 = new String[] {
			 "ALTER TABLE " + DB.DB_DOCUMENT_TABLE +" add docOutDated INTEGER NOT NULL default 0"
		};

		// Called only after every UPDATES_Vn array above is assigned, so it sees these values.
		initAllUpdate();
		
		// The tables are created under their old names, which the UPDATES_V5 renames then move to
		// the current ones.
		_list.add(USERS_CREATE);
		_list.add(CONTEXT_SITE_CREATE);
		_list.add(DOCUMENT_CREATE);
		_list.add(PUBLICATIONS_CREATE);
		_list.add(USERS_LAST_READ);
		_list.add(USERS_DOCUMENTS_CREATE);
		_list.add(USERS_PUBLICATIONS_CREATE);
		_list.add(DEVICE_ID_FOR_QUERIES_CREATE);
		_list.add(DEVICE_ID_KNOWN_AT_SERVER_CREATE);
		_list.add(USERS_FAVORITES_PAGES);
		_list.add(RUBRIKS);
		_list.add(DOCRUBRICS_TABLE);
		_list.add(DRM_TABLE);
	}
	
	/**
	 * remove unused fields from table: only the listed keys are kept
	 */
	@Override
	protected ContentValues cleanSchema(ContentValues args)
	{
		// Keys are only collected during the loop and removed after it, because removing from args
		// while walking its keySet would change the set under the iterator.
		Iterator<String> iterator = args.keySet().iterator();
		keys2add = new ContentValues();
		keys2remove = new ArrayList<String>();
		
		while(iterator.hasNext())
		{
			String key = iterator.next();
			// getAsString gives each value in string form, or null for a null value; the String
			// casts below rely on this.
			Object obj = args.getAsString(key);
			
			boolean keepKey = false;
			
			// Each check ORs into keepKey, so a key survives if it exactly equals any listed name.
			// Matching is case-sensitive except for prid.
			keepKey = keepKey || (key.compareTo("docReleaseDate") == 0);
			keepKey = keepKey || (key.compareTo("imgCoverUrl") == 0);
			keepKey = keepKey || (key.compareTo("expectedsize") == 0);
			keepKey = keepKey || (key.compareTo("otherParams") == 0);
			keepKey = keepKey || (key.compareTo("productId") == 0);
			keepKey = keepKey || (key.compareTo("ojdUrl") == 0);
			keepKey = keepKey || (key.compareTo("docId") == 0);
			// Lower-cases with the default locale, so "PRID" or "PrId" are kept as well.
			keepKey = keepKey || (key.toLowerCase(Locale.getDefault()).compareTo("prid") == 0);
			keepKey = keepKey || (key.compareTo("date") == 0);
			keepKey = keepKey || (key.compareTo("docKioskStartDate") == 0);
			keepKey = keepKey || (key.compareTo("acquisitionDate") == 0);
			keepKey = keepKey || (key.compareTo("lastRightDate") == 0);
			keepKey = keepKey || (key.compareTo("idPublication") == 0);
			keepKey = keepKey || (key.compareTo("update_date") == 0);
			keepKey = keepKey || (key.compareTo("docDwlAuth") == 0);
			keepKey = keepKey || (key.compareTo("docNum") == 0);
			keepKey = keepKey || (key.compareTo("docTitle") == 0);
			keepKey = keepKey || (key.compareTo("pubTitle") == 0);
			keepKey = keepKey || (key.compareTo("ldocId") == 0);
			keepKey = keepKey || (key.compareTo("pubId") == 0);
			keepKey = keepKey || (key.compareTo("lpubId") == 0);
			keepKey = keepKey || (key.compareTo("logistic") == 0);
			keepKey = keepKey || (key.compareTo("idPublication") == 0);
			keepKey = keepKey || (key.compareTo("docVer") == 0);
			keepKey = keepKey || (key.compareTo("lcode") == 0);
			keepKey = keepKey || (key.compareTo("docFormats") == 0);
			keepKey = keepKey || (key.compareTo("expectedsize") == 0);
			keepKey = keepKey || (key.compareTo("rid") == 0);
			
			if(key.compareTo("pubMetaData") == 0)
			{
				// For pubMetaData, the result of getPubMetaData alone decides whether the key
				// stays.
				keepKey = getPubMetaData(key, (String)obj);
			}

			// renamed keys: the value is added under the column name and the original key is dropped
			if(key.compareTo("pvUniqueId") == 0)
			{
				keepKey = false;
				// keys2add is a field that is recreated on each call; the renamed entries stay
				// there and are not put back into args by this method.
				keys2add.put("pv_unique_id", (String)obj);
			}
			if(key.compareTo("docPvSampler") == 0)
			{
				keepKey = false;
				keys2add.put("doc_pv_sampler", (String)obj);
			}
			// Example: with args {docId:"12", pvUniqueId:"abc", foo:"x"}, docId is kept,
			// pvUniqueId is queued here after its value goes to keys2add, and foo is queued
			// because it matches no name.
			if(!keepKey)
				keys2remove.add(key);
		}

		for(String key: keys2remove)
			args.remove(key);
		// Leaves the shared list empty once its keys have been removed from args.
		keys2remove.clear();
		
		// args itself is changed and returned; for the example above it now holds only docId="12",
		// and keys2add holds pv_unique_id="abc".
		return args;
	}

}
