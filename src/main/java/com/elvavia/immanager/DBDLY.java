/*
 * Holds the SQLite schema used under the protocol prefix "dly": the statements that create its
 * tables, the numbered upgrade lists, and a filter that trims document rows before they are
 * stored. The constructor sets the prefix, calls createTableName(), fills UPDATES_V2 through
 * UPDATES_V21 with raw SQL, hands them to initAllUpdate(), and queues the create statements in
 * _list. cleanSchema keeps only the keys it flags in a ContentValues. It also turns the category
 * JSON into a "rubriks" entry and renames two keys to the columns that UPDATES_V16 adds. keys2add
 * and keys2remove are scratch state that each call resets at the start and clears at the end.
 */
package com.elvavia.immanager;

import android.content.ContentValues;

import com.elvavia.IMStoreManager.DB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DBDLY extends DB
{
    /**
     * Lazily builds the shared object from the inherited _instance field. A DBDLY is created only
     * while _instance is still null; otherwise whatever object it already holds is returned
     * unchanged.
     */
    public static DB instance ()
    {
        if (_instance == null)
            _instance = new DBDLY ();

        return _instance;
    }

    public DBDLY ()
    {
        super ();
        // The prefix is set before createTableName() runs, and every statement below that uses a
        // DB_* table name is built only after that call.
        protocol_prefix                 = "dly";
        createTableName();

        // Like UPDATES_V5, this list starts with a SELECT on the column that the next ALTER TABLE
        // adds.
        UPDATES_V2 = new String [3] ;
        UPDATES_V2[0] = "SELECT device_id From aNautilus_users";
        UPDATES_V2[1] = "ALTER TABLE aNautilus_users add device_id text";
        UPDATES_V2[2]   = "update aNautilus_users set device_id=deviceId";

        // Rebuilds aNautilus_user_document in five steps: copy it to a _tmp table, drop it,
        // recreate it with status defaulting to undefine, copy the rows back, and drop the copy.
        // The positional "select *" copies work because both definitions have the same six columns
        // in the same order.
        UPDATES_V3 = new String [8] ;
        UPDATES_V3[0]   = "ALTER TABLE aNautilus_document add pubSortPonderation integer default 0";
        UPDATES_V3[1]   = "create table aNautilus_user_document_tmp (_id integer primary key autoincrement, userId integer not null, docId integer not null, status text default undefine, isValide text, update_date text)";
        UPDATES_V3[2]   = "Insert Into aNautilus_user_document_tmp select * from aNautilus_user_document";
        UPDATES_V3[3]   = "drop table aNautilus_user_document";
        UPDATES_V3[4]   = "create table aNautilus_user_document (_id integer primary key autoincrement, userId integer not null, docId integer not null, status text default undefine, isValide text, update_date text)";
        UPDATES_V3[5]   = "Insert Into aNautilus_user_document select * from aNautilus_user_document_tmp";
        UPDATES_V3[6]   = "drop table aNautilus_user_document_tmp";
        UPDATES_V3[7]   = "ALTER TABLE aNautilus_document add docUpdateDate text default null";

        UPDATES_V4 = new String [1] ;
        UPDATES_V4[0]   = "ALTER TABLE aNautilus_document add docEnrichment text";

        UPDATES_V5 = new String [2] ;
        UPDATES_V5[0]   = "SELECT lastAllDocUpdate From aNautilus_users";
        UPDATES_V5[1]   = "ALTER TABLE aNautilus_users add lastAllDocUpdate text";

        UPDATES_V6 = new String [1] ;
        // Reuses the same create statements that are also queued in _list at the end of the
        // constructor; UPDATES_V8, V10 and V11 do the same.
        UPDATES_V6[0]   = USERS_FAVORITES_PAGES;

        UPDATES_V7 = new String [1] ;
        UPDATES_V7[0]   = "ALTER TABLE aNautilus_users add sessionId integer default 0";

        UPDATES_V8 = new String [1] ;
        UPDATES_V8[0]   = INAPPPURCHASE;

        UPDATES_V9 = new String [1] ;
        UPDATES_V9[0]   = "ALTER TABLE in_app_purchase add price text";

        UPDATES_V10 = new String [2] ;
        UPDATES_V10[0]   = RUBRIKS;
        UPDATES_V10[1]   = DOCRUBRICS_TABLE;

        UPDATES_V11= new String [1];
        UPDATES_V11[0]   = DRM_TABLE;

        // Renames each aNautilus_* and other legacy table to its DB_* name. UPDATES_V13 onward
        // address the tables only by those names, so they depend on this list having run first.
        UPDATES_V12 = new String[14];
        UPDATES_V12[0]   = "ALTER TABLE aNautilus_users RENAME TO " + DB_USER_TABLE;
        UPDATES_V12[1]   = "ALTER TABLE aNautilus_user_publication RENAME TO " + DB_USER_PUBLICATION_TABLE;
        UPDATES_V12[2]   = "ALTER TABLE aNautilus_publication RENAME TO " + DB_PUBLICATION_TABLE;
        UPDATES_V12[3]   = "ALTER TABLE aNautilus_document RENAME TO " + DB_DOCUMENT_TABLE;
        UPDATES_V12[4]   = "ALTER TABLE aNautilus_user_document RENAME TO " + DB_USER_DOCUMENT_TABLE;
        UPDATES_V12[5]   = "ALTER TABLE aNautilus_users_last_read RENAME TO " + DB_USER_LAST_READ_TABLE;
        UPDATES_V12[6]   = "ALTER TABLE in_app_purchase RENAME TO " + DB_IN_APP_PURCHASE;
        UPDATES_V12[7]   = "ALTER TABLE table_drm RENAME TO " + DB_DRM_TABLE;
        UPDATES_V12[8]   = "ALTER TABLE table_rubrics RENAME TO " + DB_RUBRICS_TABLE;
        UPDATES_V12[9]  = "ALTER TABLE table_rubrics_for_document RENAME TO " + DB_DOCRUBRICS_TABLE;
        UPDATES_V12[10]  = "ALTER TABLE user_favorites_pages RENAME TO " + DB_USER_FAVORITES_PAGES;
        UPDATES_V12[11]  = "ALTER TABLE context_site RENAME TO " + DB_CONTEXT_SITE_TABLE;
        UPDATES_V12[12]  = "ALTER TABLE aNautilus_device_id_known_at_server RENAME TO " + DB_DEVICE_ID_KNOWN_AT_SERVER_TABLE;
        UPDATES_V12[13]  = "ALTER TABLE aNautilus_device_id_for_queries_info RENAME TO " + DB_DEVICE_ID_FOR_QUERIES_TABLE;

        UPDATES_V13 = new String[4];
        UPDATES_V13[0]   = "ALTER TABLE "+ DB_USER_DOCUMENT_TABLE + " add ref_key integer";
        // Fills ref_key with the _id of the document row whose dlyDocId equals this row's docId.
        // For example, a user_document row with docId 42 gets the _id of the document row whose
        // dlyDocId is 42. When nothing matches, the scalar subquery yields NULL.
        UPDATES_V13[1]   = "UPDATE " + DB_USER_DOCUMENT_TABLE + " SET ref_key=(SELECT " + DB_DOCUMENT_TABLE + "._id FROM " + DB_DOCUMENT_TABLE + " WHERE " + DB_DOCUMENT_TABLE + ".dlyDocId=" + DB_USER_DOCUMENT_TABLE + ".docId)";
        UPDATES_V13[2]   = "ALTER TABLE "+ DB_USER_PUBLICATION_TABLE + " add ref_key integer";
        // Same link for publications, matched on pubId.
        UPDATES_V13[3]   = "UPDATE " + DB_USER_PUBLICATION_TABLE + " SET ref_key=(SELECT " + DB_PUBLICATION_TABLE + "._id FROM " + DB_PUBLICATION_TABLE + " WHERE " + DB_PUBLICATION_TABLE + ".pubId=" + DB_USER_PUBLICATION_TABLE+".pubId)";

        UPDATES_V14 = new String [1] ;
        UPDATES_V14[0]   = "ALTER TABLE " + DB_DOCUMENT_TABLE + " add is_offered boolean default false";

        UPDATES_V15 = new String [12];
        // Rebuilds the table through a copy, since ALTER TABLE in SQLite cannot change column
        // types or constraints. Here userId becomes text and isDownloaded is added as not null.
        // The copy names its columns on both sides, so it works on the old seven-column table and
        // again on the new one, since every list runs on each upgrade.
        UPDATES_V15[0]   = "create table _tmp "+USERS_DOCUMENTS_UPDATE_V15;
        UPDATES_V15[1]   = "Insert Into _tmp (_id, userId, docId, status, isValide, update_date, ref_key) select _id, userId, docId, status, isValide, update_date, ref_key from "+DB_USER_DOCUMENT_TABLE;
        UPDATES_V15[2]   = "drop table "+DB_USER_DOCUMENT_TABLE;
        UPDATES_V15[3]   = "create table "+DB_USER_DOCUMENT_TABLE+USERS_DOCUMENTS_UPDATE_V15;
        UPDATES_V15[4]   = "Insert Into "+DB_USER_DOCUMENT_TABLE+" select * from _tmp";
        UPDATES_V15[5]   = "drop table _tmp";

        // Unlike the user_document copy above, this copy is positional. The old user_publication
        // table has six columns from USERS_PUBLICATIONS_CREATE plus ref_key from UPDATES_V13,
        // which is seven and matches USERS_PUBLICATIONS_UPDATE_V15. Both copies reuse the name
        // _tmp, which works only because the first one is dropped before this create.
        UPDATES_V15[6]   = "create table _tmp "+USERS_PUBLICATIONS_UPDATE_V15;
        UPDATES_V15[7]   = "Insert Into _tmp select * from "+DB_USER_PUBLICATION_TABLE;
        UPDATES_V15[8]   = "drop table "+DB_USER_PUBLICATION_TABLE;
        UPDATES_V15[9]   = "create table "+DB_USER_PUBLICATION_TABLE+USERS_PUBLICATIONS_UPDATE_V15;
        UPDATES_V15[10]   = "Insert Into "+DB_USER_PUBLICATION_TABLE+" select * from _tmp";
        UPDATES_V15[11]   = "drop table _tmp";

        UPDATES_V16      = new String[2];
        // These snake_case columns are the targets that cleanSchema maps the pvUniqueId and
        // docPvSampler keys onto.
        UPDATES_V16[0]   = "ALTER TABLE " + DB_DOCUMENT_TABLE + " add pv_unique_id text default 0";
        UPDATES_V16[1]   = "ALTER TABLE " + DB_DOCUMENT_TABLE + " add doc_pv_sampler text";

        UPDATES_V17 = new String[1];
        UPDATES_V17[0] = "ALTER TABLE "+ DB_USER_LAST_READ_TABLE +" add date_last_read text ";

        UPDATES_V20 = new String[1];
        UPDATES_V20[0] = "ALTER TABLE " + DB_DOCUMENT_TABLE + " add docOutDated INTEGER NOT NULL default 0";

        // Assigned here, before UPDATES_V21 and _list read it, so the same text serves both an
        // upgrade and a fresh create.
        CREATE_USER_PURCHASE_TABLE = "CREATE TABLE " + DB_USER_PURCHASE_TABLE + " (_id integer primary key autoincrement, userId text not null, docId text not null, productId text not null, orderId text not null, offerRef text default null, receipt text not null);";
        CREATE_OFFERS_TABLE = "CREATE TABLE " + DB_OFFERS_TABLE + " (_id integer primary key autoincrement, docId text not null, productId text not null, offerRef text not null, offerNbElement integer default 1);";

        UPDATES_V21 = new String[3];
        UPDATES_V21[0] = "ALTER TABLE "+ DB_IN_APP_PURCHASE +" ADD productType TEXT default null";
        UPDATES_V21[1] = CREATE_USER_PURCHASE_TABLE;
        UPDATES_V21[2] = CREATE_OFFERS_TABLE;

        // Runs only once every UPDATES_V array above has been filled.
        initAllUpdate();

        // Create statements for a new database. Several of them still use the aNautilus_ and other
        // pre-UPDATES_V12 table names.
        _list.add (USERS_CREATE);
        _list.add (DOCUMENT_CREATE);
        _list.add (USERS_DOCUMENTS_CREATE);
        _list.add (USERS_PUBLICATIONS_CREATE);
        _list.add (PUBLICATIONS_CREATE);
        _list.add (USERS_LAST_READ);
        _list.add (DEVICE_ID_FOR_QUERIES_CREATE);
        _list.add (DEVICE_ID_KNOWN_AT_SERVER_CREATE);
        _list.add (USERS_FAVORITES_PAGES);
        _list.add (INAPPPURCHASE);
        _list.add (CREATE_USER_PURCHASE_TABLE);
        _list.add (CREATE_OFFERS_TABLE);

        _list.add (RUBRIKS);
        _list.add (DOCRUBRICS_TABLE);
        _list.add (DRM_TABLE);
    }

    private static String USERS_CREATE = "create table aNautilus_users (_id integer primary key autoincrement, userId text not null, login text not null, pwd text not null, autolog text not null, device_id text);";
    private static String USERS_LAST_READ = "create table aNautilus_users_last_read (_id integer primary key autoincrement, userId text not null, docId text not null, page text not null);";
    /**
     * Original layout, with userId as an integer; UPDATES_V15 replaces it with
     * USERS_DOCUMENTS_UPDATE_V15.
     */
    private static String USERS_DOCUMENTS_CREATE = "create table aNautilus_user_document (_id integer primary key autoincrement, userId integer not null, docId integer not null, status not null, isValide text, update_date text);";
    /**
     * Column list only, with no table name, so UPDATES_V15 can prefix it with either _tmp or the
     * real table name. It changes userId to text and adds ref_key, plus isDownloaded as not null
     * with default 0.
     */
    private static String USERS_DOCUMENTS_UPDATE_V15 = " (_id integer primary key autoincrement, userId text not null, docId integer not null, status not null, isValide text, update_date text, ref_key INTEGER, isDownloaded boolean default 0 not null);";
    private static String USERS_PUBLICATIONS_CREATE = "create table aNautilus_user_publication (_id integer primary key autoincrement, userid integer not null, pubid text, lastdocId text, isValide text, update_date text);";
    private static String USERS_PUBLICATIONS_UPDATE_V15 = " (_id integer primary key autoincrement, userid text not null, pubid text, lastdocId text, isValide text, update_date text, ref_key INTEGER);";
    private static String USERS_FAVORITES_PAGES = "create table user_favorites_pages (_id integer primary key autoincrement, userId text not null, dlysdocid text not null, favorites_pages text);";
    private static String PUBLICATIONS_CREATE = "create table aNautilus_publication (_id integer primary key autoincrement, title text, pubId text);";
    /**
     * Single-column tables; the unique constraint allows each device_id to be stored only once.
     */
    private static String DEVICE_ID_KNOWN_AT_SERVER_CREATE = "create table aNautilus_device_id_known_at_server (device_id text unique not null default '' ) ";
    private static String DEVICE_ID_FOR_QUERIES_CREATE = "create table aNautilus_device_id_for_queries_info ( device_id text unique not null default '' )";


    /**
     * Document table. It holds most of the keys that cleanSchema keeps, but pv_unique_id,
     * doc_pv_sampler and the other later columns arrive only through the upgrade lists.
     */
    private static String DOCUMENT_CREATE = "create table aNautilus_document (" +
            "_id integer primary key autoincrement, " +
            "name text, " +
            "docReleaseDate text, " +
            "date text, " +
            "docKioskStartDate text, " +
            "language text, " +
            "Isbn text, " +
            "acquisitionDate textl, " +
            "lastRightDate text, " +
            "periodicityCode text, " +
            "imgCoverUrl text, " +
            "coverUrl text, " +
            "dlysdocid text, " +
            "docId text, " +
            "ldocid text, " +
            "pubid text, " +
            "lpubid text, " +
            "idPublication text, " +
            "pubtitle text, " +
            "expectedsize text, " +
            "authors text, " +
            "category text, " +
            "title text, " +
            "doctitle text, " +
            "num text, " +
            "docnum text, " +
            "logisticid text, " +
            "logistic text, " +
            "imgSummaryURL text, " +
            "imgHightLightURL text, " +
            "doctype text, " +
            "isFree text, " +
            "appleProductId text, " +
            "lid text, " +
            "rid text, " +
            "Prid text, " +
            "isDownloaded boolean default 0 not null, " +
            "device_id text not null default DEVICE_ID_UNKNOWN);";

    /**
     * Null until the constructor first runs, since its text is built there from
     * DB_USER_PURCHASE_TABLE.
     */
    private static String CREATE_USER_PURCHASE_TABLE;

    private static String CREATE_OFFERS_TABLE;

    /**
     * Same column lists as the two create statements above, without the CREATE TABLE prefix.
     */
    private static final String USER_PURCHASE_FIELDS = " (_id integer primary key autoincrement, userId text not null, docId text not null, productId text not null, orderId text not null, offerRef text default null, receipt text not null);";
    private static final String OFFERS_FIELDS = " (_id integer primary key autoincrement, docId text not null, productId text not null, offerRef text not null, offerNbElement integer default 1);";

    /**
     * Filters a row of document data in place and returns the same cv. It keeps the flagged keys,
     * drops all others, then adds the keys gathered in keys2add, replacing any entry of the same
     * name.
     */
    @Override
    protected ContentValues cleanSchema (ContentValues cv)
    {
        String str;
        Iterator<String> iter = cv.keySet().iterator();
        boolean toremove;

        // Fresh scratch collections on each call, so entries from an earlier call cannot carry
        // over.
        keys2add    = new ContentValues ();
        keys2remove = new ArrayList <String> ();

        // keys not flagged below are dropped from cv
        while (iter.hasNext())
        {
            str = iter.next();
            String val = cv.getAsString (str);
            toremove = false;
            if (str.compareTo("docReleaseDate") == 0)
                toremove = true;
            if (str.compareTo("docUpdateDate") == 0)
                toremove = true;
            if (str.compareTo("docDisplayDate") == 0)
                toremove = true;
            if (str.compareTo("language") == 0)
                toremove = true;
            // Only isbn and prid are matched in any letter case; every other key must match
            // exactly.
            if (str.toLowerCase(Locale.getDefault()).compareTo("isbn") == 0)
                toremove = true;
            if(str.compareTo("imgCoverUrl") == 0)
                toremove = true;
            if(str.compareTo("pubtitle") == 0)
                toremove = true;
            if(str.compareTo("expectedsize") == 0)
                toremove = true;
            if(str.compareTo("authors") == 0)
                toremove = true;
            // The value must parse as a JSON array of objects. Each object whose "leaf" is "Y"
            // builds a string from its "fr" translations, and put replaces the entry on each pass,
            // so the last leaf object wins.
            if(str.compareTo("category") == 0){
                try {
                    JSONArray jsonArray = new JSONArray(val);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject =  (JSONObject) jsonArray.get(i);
                        if(jsonObject.get("leaf").equals("Y")){
                            JSONArray jsonArray2 =  (JSONArray) jsonObject.get("translation");
                            String cat = "[\"";
                            // Labels that are empty or contain "[" are skipped. A comma is added
                            // whenever j is not the last index. For example, fr labels "A" then
                            // "B" give j=0 -> ["A, and j=1 -> ["A,B"], which is one quoted string,
                            // not two elements.
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                if(((JSONObject)jsonArray2.get(j)).getString("lang").equals("fr")){
                                    String label = ((JSONObject)jsonArray2.get(j)).getString("label");
                                    if(!label.equals("") && !label.contains("[")) {
                                        if(label.contains("'")){
                                            label = label.replace("'", "'");
                                        }
                                        cat += label;
                                        if(j < jsonArray2.length() - 1){
                                            cat += ",";
                                        }
                                    }
                                }
                            }
                            cat += "\"]";
                            keys2add.put("rubriks", cat);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The category key is kept whether or not its JSON parsed.
                toremove = true;
            }
            if(str.compareTo("otherParams") == 0)
                toremove = true;
            if(str.compareTo("doctitle") == 0)
                toremove = true;
            if(str.compareTo("isFree") == 0)
                toremove = true;
            if(str.compareTo("doctype") == 0)
                toremove = true;
            if(str.compareTo("nbDwl") == 0)
                toremove = true;
            if(str.compareTo("productId") == 0)
                toremove = true;
            if(str.compareTo("ojdUrl") == 0)
                toremove = true;
            // Both spellings of the key are kept.
            if(str.compareTo("pubSortPonderation") == 0 || str.compareTo("pubShortPonderation") == 0)
                toremove = true;
            if(str.compareTo("docEnrichment") == 0)
                toremove = true;
            if(str.compareTo("docId") == 0)
                toremove = true;
            if(str.compareTo("docCredit") == 0)
                toremove = true;
            if(str.compareTo("lid") == 0)
                toremove = true;
            if(str.toLowerCase(Locale.getDefault()).compareTo("prid") == 0)
                toremove = true;
            if(str.compareTo("appleProductId") == 0)
                toremove = true;
            if(str.compareTo("date") == 0)
                toremove = true;
            if(str.compareTo("docKioskStartDate") == 0)
                toremove = true;
            if(str.compareTo("dlysdocid") == 0)
                toremove = true;
            if(str.compareTo("acquisitionDate") == 0)
                toremove = true;
            if(str.compareTo("lastRightDate") == 0)
                toremove = true;
            if(str.compareTo("periodicityCode") == 0)
                toremove = true;
            if(str.compareTo("coverUrl") == 0)
                toremove = true;
            if(str.compareTo("dlysdocid") == 0)
                toremove = true;
            if(str.compareTo("ldocid") == 0)
                toremove = true;
            if(str.compareTo("pubid") == 0)
                toremove = true;
            if(str.compareTo("lpubid") == 0)
                toremove = true;
            if(str.compareTo("idPublication") == 0)
                toremove = true;
            if(str.compareTo("pubtitle") == 0)
                toremove = true;
            if(str.compareTo("name") == 0)
                toremove = true;
            if(str.compareTo("title") == 0)
                toremove = true;
            if(str.compareTo("num") == 0)
                toremove = true;
            if(str.compareTo("docnum") == 0)
                toremove = true;
            if(str.compareTo("logisticid") == 0)
                toremove = true;
            if(str.compareTo("logistic") == 0)
                toremove = true;
            if(str.compareTo("imgSummaryURL") == 0)
                toremove = true;
            if(str.compareTo("imgHightLightURL") == 0)
                toremove = true;
            if(str.compareTo("doctype") == 0)
                toremove = true;
            if(str.compareTo("rid") == 0)
                toremove = true;
            if(str.compareTo("format") == 0)
                toremove = true;
            if(str.compareTo("update_date") == 0)
                toremove = true;
            if(str.compareTo("docDwlAuth") == 0)
                toremove = true;
            if(str.compareTo("docUpdateDate") == 0)
                toremove = true;
            if(str.compareTo("storeProduct") == 0)
                toremove = true;
            // The result of getPubMetaData alone decides whether pubMetaData is kept.
            if(str.compareTo("pubMetaData") == 0)
                toremove = getPubMetaData(str, val);
            // The camelCase key is left unflagged, so it is dropped, while its value is re-added
            // under the column name from UPDATES_V16.
            if(str.compareTo("pvUniqueId") == 0){
                keys2add.put("pv_unique_id", val);
                toremove = false;
            }
            if(str.compareTo("docPvSampler") == 0){
                keys2add.put("doc_pv_sampler", val);
                toremove = false;
            }



            // Flagged keys are kept; every other key is queued for removal.
            if (toremove == true)
            {
                continue;
            }
            keys2remove.add (str);
        }

        // Removal waits until the key iteration is over, because changing cv while its keySet
        // iterator is live risks a ConcurrentModificationException.
        Iterator <String> iter_remove = keys2remove.iterator();

        while (iter_remove.hasNext())
        {
            str = iter_remove.next();

            cv.remove (str);
        }

        keys2remove.clear();

        // Added last, so a key such as "rubriks" ends with the built value even if cv already had
        // an unflagged key of that name.
        iter = keys2add.keySet().iterator();

        while (iter.hasNext())
        {
            str = iter.next();

            cv.put (str, keys2add.getAsString (str));
        }

        // Emptied after use, so no scratch entries remain once the call returns.
        keys2add.clear();

        return cv;
    }

}
