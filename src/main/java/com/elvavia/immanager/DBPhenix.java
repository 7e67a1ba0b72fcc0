/*
 * Sets up the inherited DB for the "phenix" prefix and drives its schema. The constructor first
 * builds the table names, then fills the per-version UPDATES_V arrays, calls initAllUpdate, and
 * adds the create statements to the inherited _list. cleanSchema filters an incoming ContentValues
 * down to the keys it accepts and adds renamed copies of a few keys. It relies on the inherited
 * keys2add and keys2remove fields and empties them before it returns. instance() gives the object
 * through the inherited _instance field.
 */
package com.elvavia.immanager;

import android.content.ContentValues;

import com.elvavia.IMStoreManager.DB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

class DBPhenix extends DB {
	public DBPhenix()
	{
		protocol_prefix = "phenix";
		// Called after protocol_prefix is assigned and before any DB_* table-name field is read in
		// the arrays below.
		this.createTableName();
		
		// V2 reuses the favorites-pages create statement, so a database made before that version
		// gains the table; this constructor assigns no V5, V10–V13 or V19 arrays.
		UPDATES_V2 = new String [] {USERS_FAVORITES_PAGES};
		UPDATES_V3 = new String [] {INAPPPURCHASE};
		// Uses the old aNautilus_document name because the tables are only renamed by the V8
		// statements.
		UPDATES_V4 = new String [] {"ALTER TABLE aNautilus_document add focus_level INTEGER default 0"};
		UPDATES_V6 = new String [] {RUBRIKS, DOCRUBRICS_TABLE};
		UPDATES_V7 = new String [] {DRM_TABLE};
		// Renames every table created under an old name to the name held in the matching DB field;
		// statements from V9 on use only these new names.
		UPDATES_V8 = new String [] {"ALTER TABLE aNautilus_users RENAME TO "+DB_USER_TABLE,
				"ALTER TABLE aNautilus_user_publication RENAME TO "+DB_USER_PUBLICATION_TABLE,
				"ALTER TABLE aNautilus_publication RENAME TO "+DB_PUBLICATION_TABLE,
				"ALTER TABLE aNautilus_document RENAME TO "+DB_DOCUMENT_TABLE,
				"ALTER TABLE aNautilus_user_document RENAME TO "+DB_USER_DOCUMENT_TABLE,
				"ALTER TABLE aNautilus_users_last_read RENAME TO "+DB_USER_LAST_READ_TABLE,
				"ALTER TABLE in_app_purchase RENAME TO "+DB.DB_IN_APP_PURCHASE,
				"ALTER TABLE table_drm RENAME TO "+DB.DB_DRM_TABLE,
				"ALTER TABLE table_rubrics RENAME TO "+DB.DB_RUBRICS_TABLE,
				"ALTER TABLE table_rubrics_for_document RENAME TO "+DB.DB_DOCRUBRICS_TABLE,
				"ALTER TABLE user_favorites_pages RENAME TO "+DB.DB_USER_FAVORITES_PAGES,
				"ALTER TABLE context_site RENAME TO "+DB.DB_CONTEXT_SITE_TABLE,
				"ALTER TABLE aNautilus_device_id_known_at_server RENAME TO "+DB.DB_DEVICE_ID_KNOWN_AT_SERVER_TABLE,
				"ALTER TABLE aNautilus_device_id_for_queries_info RENAME TO "+DB.DB_DEVICE_ID_FOR_QUERIES_TABLE
				};
		// Adds ref_key and fills it from the _id of the row with the same dlyDocId or dlyPubId;
		// when the correlated subquery finds no row, ref_key is set to NULL.
		UPDATES_V9 = new String [] {"ALTER TABLE "+DB_USER_DOCUMENT_TABLE+" add ref_key INTEGER",
				"UPDATE "+DB_USER_DOCUMENT_TABLE+" SET ref_key=(SELECT "+DB_DOCUMENT_TABLE+"._id FROM "+DB_DOCUMENT_TABLE+" WHERE "+DB_DOCUMENT_TABLE+".dlyDocId="+DB_USER_DOCUMENT_TABLE+".dlyDocId)",
				"ALTER TABLE "+DB_USER_PUBLICATION_TABLE+" add ref_key INTEGER",
				"UPDATE "+DB_USER_PUBLICATION_TABLE+" SET ref_key=(SELECT "+DB_PUBLICATION_TABLE+"._id FROM "+DB_PUBLICATION_TABLE+" WHERE "+DB_PUBLICATION_TABLE+".dlyPubId="+DB_USER_PUBLICATION_TABLE+".dlyPubId)"
				};
		
		// cleanSchema writes this column from the incoming isOffered key.
		UPDATES_V14 = new String [] {"ALTER TABLE "+DB_DOCUMENT_TABLE+" add is_offered boolean default false"};
		// Recreate the user tables with a TEXT userId, copying the data through a temporary table
		UPDATES_V15 = new String [] {
				   "create table _tmp "+USERS_CREATE_UPDATE_V15,
				   "Insert Into _tmp select * from "+DB_USER_TABLE,
				   "drop table "+DB_USER_TABLE,
				   "create table "+DB_USER_TABLE+USERS_CREATE_UPDATE_V15,
				   "Insert Into "+DB_USER_TABLE+" select * from _tmp",
				   "drop table _tmp",
				   "create table _tmp "+USERS_DOCUMENTS_UPDATE_V15,
				   "Insert Into _tmp select * from "+DB_USER_DOCUMENT_TABLE,
				   "drop table "+DB_USER_DOCUMENT_TABLE,
				   "create table "+DB_USER_DOCUMENT_TABLE+USERS_DOCUMENTS_UPDATE_V15,
				   "Insert Into "+DB_USER_DOCUMENT_TABLE+" select * from _tmp",
				   "drop table _tmp",
				   "create table _tmp "+USERS_PUBLICATIONS_UPDATE_V15,
				   "Insert Into _tmp select * from "+DB_USER_PUBLICATION_TABLE,
				   "drop table "+DB_USER_PUBLICATION_TABLE,
				   "create table "+DB_USER_PUBLICATION_TABLE+USERS_PUBLICATIONS_UPDATE_V15,
				   "Insert Into "+DB_USER_PUBLICATION_TABLE+" select * from _tmp",
				   "drop table _tmp"
				};
		
		// Both columns are filled by cleanSchema from pvUniqueId and docPvSampler.
		UPDATES_V16 = new String [] {"ALTER TABLE "+DB_DOCUMENT_TABLE+" add pv_unique_id text default 0","ALTER TABLE "+DB_DOCUMENT_TABLE+" add doc_pv_sampler text"};
		UPDATES_V17 = new String [] {"ALTER TABLE "+DB_USER_LAST_READ_TABLE+" add date_last_read text "};
		// cleanSchema keeps the pubSet keys under these same names.
		UPDATES_V18 = new String [] {"ALTER TABLE "+DB_DOCUMENT_TABLE+" add pubSetId text default NULL",
				"ALTER TABLE "+DB_DOCUMENT_TABLE+" add pubSetTitle text default NULL",
				"ALTER TABLE "+DB_DOCUMENT_TABLE+" add pubSetType text default NULL",
				"ALTER TABLE "+DB_DOCUMENT_TABLE+" add pubSetMain text default 1"};
		UPDATES_V20 = new String [] {"ALTER TABLE "+DB_DOCUMENT_TABLE+" add docOutDated INTEGER NOT NULL default 0"};
		
		// Runs only after every UPDATES_V array in this constructor has been assigned.
		initAllUpdate();
		
		// These statements build the first layout, with aNautilus_ table names and an INTEGER
		// userId; the update arrays bring it to the later layout.
		_list.add(USERS_CREATE);
		_list.add(DOCUMENT_CREATE);
		_list.add(USERS_DOCUMENTS_CREATE);
		_list.add(USERS_PUBLICATIONS_CREATE);
		_list.add(PUBLICATIONS_CREATE);
		_list.add(USERS_LAST_READ);
		_list.add(USERS_FAVORITES_PAGES);
		_list.add(INAPPPURCHASE);
		_list.add(RUBRIKS);
		_list.add(DOCRUBRICS_TABLE);
		_list.add(DRM_TABLE);
	}
	
	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static DB instance() {
		if (_instance == null) {
			_instance = new DBPhenix();
		}
		return _instance;
	}

	/**
	 * Goes through each key once: listed keys stay, a few are copied under column names, and any
	 * other key is marked for removal. Removals and additions are applied only after the loop
	 * ends.
	 */
	@Override
	protected ContentValues cleanSchema(ContentValues values)
	{
		// Removals are deferred until after the loop, so the key set being iterated is not changed
		// while the iterator walks it.
		Set<String> keys = values.keySet();
		Iterator<String> IKeys = keys.iterator();
		String key, tempo;
		keys2add = new ContentValues();
		keys2remove = new ArrayList<String>();

		while (IKeys.hasNext()) {
			key = IKeys.next();
			tempo = values.getAsString(key);
			boolean remove = true;
			// These keys are kept unchanged.
			if (key.compareTo("dlyPubId") == 0
					|| key.compareTo("dlyDocId") == 0
					|| key.compareTo("isFree") == 0
					|| key.compareTo("nbDwl") == 0
					|| key.compareTo("docCredit") == 0
					|| key.compareTo("dlyExpectedSize") == 0
					|| key.compareTo("docReleaseDate") == 0
					|| key.compareTo("docDisplayDate") == 0
					|| key.compareTo("pubSortPonderation") == 0
					|| key.compareTo("docEnrichment") == 0 
					|| key.compareTo("language") == 0
					|| key.compareTo("docTitle") == 0
					|| key.compareTo("pubTitle") == 0
					|| key.compareTo("docType") == 0
					|| key.compareTo("availPictures") == 0
					|| key.compareTo("appleProductId") == 0
					|| key.compareTo("ojdUrl") == 0
					|| key.compareTo("authors") == 0
					|| key.compareTo("category") == 0
					|| key.compareTo("otherParams") == 0
					|| key.compareTo("lpubId") == 0
					|| key.compareTo("ldocId") == 0
					|| key.compareTo("rid") == 0
					|| key.compareTo("isDownloadable") == 0) {
				remove = false;
			}
			else if (key.compareTo("pubMetaData") == 0) {
				// The key is removed only when getPubMetaData returns false.
				remove = !getPubMetaData(key, tempo);
			}
			else if (key.compareTo("isOffered") == 0) {
				// Integer.valueOf throws on a null or non-numeric value. For example, "0" gives
				// false and "2" gives true. isOffered itself is removed.
				remove = Integer.valueOf(tempo) < 1;
				// keys2add holds a Boolean here, and getAsString later turns it into "true" or
				// "false" before it is put back.
				keys2add.put("is_offered", !remove);
				// The camelCase key is always dropped, because only is_offered is kept.
				remove = true;
			} 
			else if (key.compareTo("pvUniqueId") == 0) {
				// The pvUniqueId key is also kept, so values ends up holding both names.
				keys2add.put("pv_unique_id", tempo);
				remove = false;
			} 
			else if (key.compareTo("docPvSampler") == 0) {
				keys2add.put("doc_pv_sampler", tempo);
				remove = false;
			} 
			else if (key.compareTo("docOutDated") == 0 ||
					key.compareTo("pubSetId") == 0 ||
					key.compareTo("pubSetTitle") == 0 ||
					key.compareTo("pubSetType") == 0 ||
					key.compareTo("pubSetMain") == 0) {
				remove = false;
			}
			
			// A key matching no branch keeps remove = true; for example "isbn" is dropped even
			// though the create statement has an isbn column.
			if (remove) {
				keys2remove.add(key);
			}
		}
		
		for (String k : keys2remove) {
			values.remove(k);
		}
		// Both fields are shared across calls, so they are emptied for the next call.
		keys2remove.clear();

		for (String k : keys2add.keySet()) {
			// Every added value is written back as a string.
			values.put(k, keys2add.getAsString(k));
		}
		keys2add.clear();
		
		// Returns the same object that was passed in, changed in place.
		return values;
	}
	
	/* database queries */
	private static final String DOCUMENT_CREATE = "create table aNautilus_document ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'dlyDocId' INTEGER NOT NULL, 'dlyPubId' INTEGER NOT NULL, 'isFree' INTEGER NOT NULL default 0, 'nbDwl' INTEGER NOT NULL default 0, 'pubSortPonderation' INTEGER NOT NULL default 0, 'dlyExpectedSize' INTEGER NOT NULL default 0, 'docCredit' INTEGER NOT NULL default 0, 'docReleaseDate' TEXT NOT NULL, 'docDisplayDate' TEXT, 'docTitle' TEXT NOT NULL, 'pubTitle' TEXT NOT NULL, 'docType' TEXT NOT NULL, 'availPictures' TEXT NOT NULL, 'language' TEXT NOT NULL, 'rid' TEXT, 'docEnrichment' TEXT, 'isbn' TEXT, 'authors' TEXT, 'category' TEXT, 'appleProductId' TEXT, 'ojdUrl' TEXT, 'otherParams' TEXT, 'ldocId' TEXT, 'lpubId' TEXT, 'logisticCode' TEXT, 'isDownloadable'INTEGER, 'deviceId' TEXT NOT NULL default DEVICE_ID_UNKNOWN);";
	

	private static final String PUBLICATIONS_CREATE = "create table aNautilus_publication ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'dlyPubId' INTEGER NOT NULL, 'pubTitle' TEXT NOT NULL, 'imgUrl' TEXT NOT NULL, 'lastDocId' INTEGER NOT NULL, 'pubSortPonderation'INTEGER);";

	private static final String USERS_LAST_READ = "create table aNautilus_users_last_read ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' INTEGER NOT NULL, 'dlyDocId' INTEGER NOT NULL, 'page' TEXT NOT NULL);";

	private static final String USERS_CREATE = "create table aNautilus_users ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' INTEGER NOT NULL, 'login' TEXT NOT NULL, 'pwd' TEXT NOT NULL, 'autolog' TEXT NOT NULL, 'deviceId' TEXT);";
	
	/**
	 * Holds only the column list: the V15 statements prefix it with "create table" and a name, and
	 * userId becomes TEXT here.
	 */
	private static final String USERS_CREATE_UPDATE_V15 = " ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' TEXT NOT NULL, 'login' TEXT NOT NULL, 'pwd' TEXT NOT NULL, 'autolog' TEXT NOT NULL, 'deviceId' TEXT);";
	
	private static final String USERS_DOCUMENTS_CREATE = "create table aNautilus_user_document ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' INTEGER NOT NULL, 'dlyDocId' INTEGER NOT NULL, 'status' TEXT default notdownloaded, 'isValide' BOOLEAN, 'isDownloaded' BOOLEAN, 'update_date' TEXT);";
	
	/**
	 * ref_key comes last, matching the column that V9 appended. This keeps "select *" aligned: 7
	 * original columns plus ref_key give the 8 columns listed here.
	 */
	private static final String USERS_DOCUMENTS_UPDATE_V15 = " ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' TEXT NOT NULL, 'dlyDocId' INTEGER NOT NULL, 'status' TEXT default notdownloaded, 'isValide' BOOLEAN, 'isDownloaded' BOOLEAN, 'update_date' TEXT, 'ref_key'INTEGER);";
	
	private static final String USERS_PUBLICATIONS_CREATE = "create table aNautilus_user_publication ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' INTEGER NOT NULL, 'dlyPubId' INTEGER NOT NULL, 'isValide' BOOLEAN, 'update_date' TEXT);";
	
	private static final String USERS_PUBLICATIONS_UPDATE_V15 = " ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'userId' TEXT NOT NULL, 'dlyPubId' INTEGER NOT NULL, 'isValide' BOOLEAN, 'update_date' TEXT, 'ref_key'INTEGER);";
	
	
	
	/**
	 * Used both in the create list and as the V2 update.
	 */
	private final static String USERS_FAVORITES_PAGES = "create table user_favorites_pages ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT not null, dlyDocId TEXT not null, favorites_pages TEXT);";
	
	/**
	 * SQL fragments: CREATE_TABLE and ALTER_TABLE end with a space, INTEGER has no space, and the
	 * other fragments begin with one.
	 */
	private final static class ConstBase {
		public static final String CREATE_TABLE = "create table ";
		
	    public static final String INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT";
	    public static final String INTEGER_NOT_NULL = " INTEGER NOT NULL";
	    public static final String INTEGER = "INTEGER";
	    
	    public static final String TEXT_NOT_NULL = " TEXT NOT NULL";
	    public static final String TEXT = " TEXT";
	    
	    public static final String BOOLEAN = " BOOLEAN";
	    
	    public static final String ALTER_TABLE = "ALTER TABLE ";
	    
	    public static final String ADD = " add ";
	    
	    public static final String DEFAULT_0 = " default 0";
	}
}
